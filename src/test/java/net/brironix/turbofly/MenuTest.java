package net.brironix.turbofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.Brironix2D3D.Sprite;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.RokonAudio;
import net.brironix.tools.audio.RokonMusic;
import net.brironix.tools.text.Text;
import net.brironix.turbofly.glsurface.GLSurface;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turboflymulti.R;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	static final int ROW0 = 154, ARROW_Y = 230;

	static void row(Game g, int row) {
		g.touch(100, ROW0 + row * (Menu.state == Menu.MAIN ? 64 : 80));
		g.frames(1);
	}

	/** A sprite that notes its name where a draw would be. */
	static Sprite recorder(String name, List<String> drawn) {
		return new Sprite(1, 1, 0, true) {
			public void draw(float x, float y) {
				drawn.add(name);
			}
		};
	}

	@Test
	@SuppressWarnings("unchecked")
	public void careerBrowsesLevelsShowsBestRefusesALockedLevelAndPlaysOne() throws Exception {
		Game g = Game.started();
		BrironixTools.setValue("best0m0", 75);
		row(g, 0);
		assertEquals(Menu.CAREER, Menu.state);
		assertEquals(0, Tracks.currentLvl);
		assertEquals("01:15", Game.get(Menu.class, "lScore"));
		g.touch(300, ARROW_Y);
		assertEquals(1, Tracks.currentLvl);
		assertEquals("None yet", Game.get(Menu.class, "lScore"));
		g.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(Menu.MESSAGE, Menu.state);
		assertTrue(g.dialogText().contains("level is locked"));
		// The dialog's button is drawn under its caption, not over it.
		List<String> drawn = new ArrayList<String>();
		Field bouton = Menu.class.getDeclaredField("bouton");
		bouton.setAccessible(true);
		bouton.set(null, recorder("button", drawn));
		((Map<String, Sprite>) Game.get(Text.class, "cache")).put(Messages.getString(R.string.MenuS159) + "\u0000" + 26 + "\u0000" + 0, recorder("caption", drawn));
		g.frames(1);
		assertEquals(Arrays.asList("button", "caption"), drawn);
		g.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.CAREER, Menu.state);
		g.key(KeyEvent.KEYCODE_DPAD_LEFT);
		g.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(Menu.VAISSEAUX, Menu.state);
		g.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(2, GLSurface.state);
		assertEquals(Tracks.lvlType[0], InGame.mode);
		assertEquals(Tracks.trackEnv[Tracks.lvlTrack[0]], InGame.circuitId);
	}

	@Test
	public void quickRaceRefusesLockedShipAndTrackThenRaces() {
		Game g = Game.started();
		row(g, 1);
		assertEquals(Menu.RACETYPE, Menu.state);
		row(g, 1);
		assertEquals(Menu.VAISSEAUX, Menu.state);
		assertEquals(1, Tracks.currentMode);
		g.touch(300, ARROW_Y);
		g.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(g.dialogText().contains("ship is locked"));
		g.key(KeyEvent.KEYCODE_BACK);
		g.touch(100, ARROW_Y);
		g.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(Menu.LEVELS, Menu.state);
		g.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		row(g, 3);
		assertTrue(g.dialogText().contains("track is locked"));
		g.key(KeyEvent.KEYCODE_BACK);
		g.touch(100, ARROW_Y);
		row(g, 3);
		assertEquals(2, GLSurface.state);
		assertEquals(1, InGame.mode);
	}

	@Test
	public void settingsAreShownSavedAndReadBackAtTheNextStartAndMusicStaysOff() {
		Game g = Game.started();
		row(g, 3);
		assertEquals(Menu.SETTINGS, Menu.state);
		row(g, 0);
		row(g, 0);
		row(g, 1);
		assertNull(RokonMusic.player);
		row(g, 2);
		g.key(KeyEvent.KEYCODE_BACK);
		row(g, 1);
		row(g, 3);
		String[][] menus = (String[][]) Game.get(Menu.class, "menus");
		assertEquals("View: cockpit", menus[Menu.SETTINGS][1]);
		assertEquals("Low-end device: on", menus[Menu.SETTINGS][3]);
		assertEquals("Music: off", menus[Menu.SETTINGSSON][1]);
		row(g, 2);
		assertEquals(Menu.SETTINGSCONTROL, Menu.state);
		row(g, 3);
		assertEquals(Menu.SETTINGS, Menu.state);

		InGame.cockpitView = false;
		InGame.controlMode = 0;
		RokonMusic.musicOn = true;
		BrironixTools.vibrate = true;
		Brironix2D3D.LOW_END_DEVICE = false;
		g.controller.pause().stop().destroy();
		Game.started();
		assertTrue(RokonAudio.singleton.isMuted());
		assertTrue(!RokonMusic.musicOn);
		assertNull(RokonMusic.player);
		assertTrue(!BrironixTools.vibrate);
		assertTrue(InGame.cockpitView);
		assertTrue(Brironix2D3D.LOW_END_DEVICE);
		assertEquals(2, InGame.controlMode);
	}

	@Test
	public void creditsAndMainScreenOpenTheWebsite() {
		Game g = Game.started();
		g.touch(600, 420);
		assertEquals("http://www.gamestudio.example", shadowOf(g.activity).getNextStartedActivity().getDataString());
		row(g, 4);
		assertEquals(Menu.CREDITS, Menu.state);
		g.touch(600, 420);
		assertEquals(Intent.ACTION_VIEW, shadowOf(g.activity).getNextStartedActivity().getAction());
		g.touch(100, 200);
		assertEquals(Menu.MAIN, Menu.state);
	}

	@Test
	public void menuKeyAsksToQuitAndYesExits() {
		Game g = Game.started();
		g.key(KeyEvent.KEYCODE_MENU);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(g.activity.isFinishing());
	}

	@Test
	public void backLeadsUpFromEveryScreenAndExitsFromMain() {
		Game g = Game.started();
		Tracks.mode = 1;
		int[][] backs = { { Menu.LEVELS, Menu.VAISSEAUX }, { Menu.VAISSEAUX, Menu.MAIN }, { Menu.RACETYPE, Menu.MAIN },
				{ Menu.SETTINGSSON, Menu.SETTINGS }, { Menu.SETTINGSCONTROL, Menu.SETTINGS }, { Menu.SETTINGS, Menu.MAIN },
				{ Menu.CREDITS, Menu.MAIN }, { Menu.CAREER, Menu.MAIN }, { Menu.MULTI, Menu.MAIN } };
		for (int[] b : backs) {
			Menu.setState(b[0]);
			g.key(KeyEvent.KEYCODE_BACK);
			assertEquals(b[1], Menu.state);
		}
		g.key(KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(g.activity.isFinishing());
	}

	@Test
	public void keysMoveOverTheVisibleRowsAndConfirm() {
		Game g = Game.started();
		g.key(KeyEvent.KEYCODE_DPAD_DOWN);
		g.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, Menu.selectedButon);
		g.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, Menu.selectedButon);
		g.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(Menu.CAREER, Menu.state);
		g.key(KeyEvent.KEYCODE_BACK);
		for (int i = 0; i < 5; i++)
			g.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(4, Menu.selectedButon);
		g.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Menu.CREDITS, Menu.state);
	}

	@Test
	public void usernameIsAskedAgainWhenBlankThenMultiRowsWork() {
		Game g = Game.started();
		row(g, 2);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != d);
		((EditText) shadowOf(again).getView()).setText("  Ann ");
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertEquals(Menu.MULTI, Menu.state);
		assertEquals("Ann", BrironixTools.getStringValue("username", "noname"));
		row(g, 2);
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(g.activity).getNextStartedActivity().getAction());
		row(g, 3);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertEquals(Menu.MAIN, Menu.state);
	}
}
