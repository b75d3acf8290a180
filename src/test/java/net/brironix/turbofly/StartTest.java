/*
 * Drives a Game under Robolectric from construction through the splash screen into the main menu,
 * then checks that pausing the controller stops the menu music and that resuming with a new
 * surface takes the splash back to state 2 and, after more frames, returns to the playing main
 * menu.
 */
package net.brironix.turbofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.brironix.tools.audio.RokonMusic;
import net.brironix.turbofly.glsurface.GLSurface;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashLoadsThenMainMenuPlaysItsMusicAgainAfterANewSurface() {
		Game g = new Game();
		assertEquals(1, GLSurface.state);
		assertNotNull(GLSurface.menu);
		assertNotNull(GLSurface.inGame);
		g.surface();
		assertEquals(2, SplashScreen.state);
		g.frames(1);
		assertEquals(1, SplashScreen.state);
		g.frames(2);
		assertEquals(0, SplashScreen.state);
		assertEquals(3, GLSurface.state);
		assertEquals(Menu.MAIN, Menu.state);
		assertTrue(RokonMusic.player.isPlaying());
		g.frames(3);

		// The states checked are static fields, so this half continues from where the first half
		// left off rather than from a fresh game.
		g.controller.pause();
		assertTrue(!RokonMusic.player.isPlaying());
		g.controller.resume();
		g.surface();
		assertEquals(2, SplashScreen.state);
		g.frames(4);
		assertEquals(Menu.MAIN, Menu.state);
		assertTrue(RokonMusic.player.isPlaying());
	}
}
