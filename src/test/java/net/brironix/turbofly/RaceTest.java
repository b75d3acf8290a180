/*
 * Plays single-player races: it launches them through Menu.launchGame and steps frames with the
 * clock set back 100 ms each time, so every frame counts as a tenth of a second. Tests move ships
 * and lap counters directly to reach a finish or a missile hit. They then check the result
 * message, saved bests, career unlocks, steering in each control mode, and recovery after the
 * surface is made again.
 */
package net.brironix.turbofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.content.Context;
import android.hardware.Sensor;
import android.opengl.Matrix;
import android.os.Vibrator;
import android.view.Surface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.RokonMusic;
import net.brironix.turbofly.glsurface.GLSurface;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.models.Piste;
import net.brironix.turbofly.models.Vaisseau;
import net.brironix.turbofly.models.VaisseauFactory;

@RunWith(RobolectricTestRunner.class)
public class RaceTest {
	/** A frame 100 ms after the last one. */
	static void step(Game g, int n) {
		for (int i = 0; i < n; i++) {
			// Putting the last frame time 100 ms in the past makes the next frame measure a 100 ms
			// step, however long the test itself took.
			Brironix2D3D.time = System.currentTimeMillis() - 100;
			g.frames(1);
		}
	}

	static Game race(int mode) {
		Game g = Game.started();
		Menu.launchGame(mode);
		// One frame is drawn so the race's ships exist before tests read them.
		g.frames(1);
		return g;
	}

	static void nearTheLineOnTheLastLap() {
		// Both lap counters are set to one below LAPS (2 if LAPS is 3), with z one unit short of
		// the lap length and a forward speed of 5. The next step carries the ship over the line
		// and ends the race.
		InGame.player.laps = InGame.lapsDone = InGame.LAPS - 1;
		InGame.player.z = Piste.tailleCircuit - 1;
		InGame.player.vzb = 5;
	}

	/** How far right of the screen's centre the race's own camera shows the track's middle at z. */
	static float middleOnScreen(float z) throws ReflectiveOperationException {
		Vaisseau v = VaisseauFactory.makeShip(0);
		v.z = z;
		v.majRelXYZ();
		Field camera = InGame.class.getDeclaredField("camera");
		camera.setAccessible(true);
		float[] eye = new float[4];
		// The middle of the track at z, where a new ship's x is 0, is multiplied by the race
		// camera. A negative eye[0] means it lies left of screen centre.
		Matrix.multiplyMV(eye, 0, (float[]) camera.get(GLSurface.inGame), 0, new float[] { v.rx, v.ry, v.rz, 1 }, 0);
		return eye[0];
	}

	@Test
	public void aRaceAgainstThreeShipsEndsAfterThreeLapsWithThePositionAndBestTime() {
		Game g = race(0);
		Tracks.mode = 1;
		assertEquals(4, InGame.nbConcurrents);
		assertTrue(InGame.eng.stream != 0);
		step(g, 3);
		assertEquals(0, InGame.lapsDone);
		assertTrue(InGame.player.z > 0);
		nearTheLineOnTheLastLap();
		step(g, 1);
		assertEquals(3, GLSurface.state);
		assertEquals(Menu.MESSAGE, Menu.state);
		assertTrue(g.dialogText().contains("position 1"));
		// The key combines track 0 and mode 0, as MenuTest's best0m0 does. For this race of a few
		// frames, the saved best is 0.
		assertEquals(0, BrironixTools.getIntValue("best0m0", -1));
		// At the finish the engine stream is stopped and the menu music plays again.
		assertEquals(0, InGame.eng.stream);
		assertTrue(RokonMusic.player.isPlaying());
		g.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.LEVELS, Menu.state);
	}

	@Test
	public void aCareerTimeTrialWonUnlocksTheNextLevelItsTrackAndShip() {
		Game g = Game.started();
		// Career progress of 2 is loaded so level 1 can be played. Winning it raises the stored
		// value to 3 and unlocks a third level, a second track and a second ship.
		BrironixTools.setValue("prog1", 2);
		Tracks.loadProgress();
		Tracks.currentLvl = 1;
		Tracks.currentTrack = Tracks.lvlTrack[1];
		Menu.launchGame(Tracks.lvlType[1]);
		g.frames(1);
		// A time trial runs the player's ship alone.
		assertEquals(1, InGame.nbConcurrents);
		nearTheLineOnTheLastLap();
		step(g, 1);
		assertTrue(g.dialogText().contains("Level won"));
		g.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Menu.CAREER, Menu.state);
		assertEquals(3, BrironixTools.getIntValue("prog1", 1));
		assertEquals(3, Tracks.nbUnlocked);
		assertEquals(2, Tracks.nbTrackUnlocked);
		assertEquals(2, Tracks.nbShipUnlocked);
		assertEquals(0, BrironixTools.getIntValue("best0m1", -1));
	}

	@Test
	public void enduranceCountsLapsForTwoMinutesAndKeepsABetterBest() {
		Game g = race(2);
		Tracks.mode = 1;
		// The stored best of 5 laps beats the 3 laps done here, so it is kept.
		BrironixTools.setValue("best0m2", 5);
		nearTheLineOnTheLastLap();
		step(g, 1);
		// In endurance, crossing the line only adds a lap; the race stays in state 2.
		assertEquals(3, InGame.lapsDone);
		assertEquals(2, GLSurface.state);
		// Moving the race clock back by ENDURANCE_MS makes the next frame see the whole endurance
		// time as passed.
		Brironix2D3D.timec -= InGame.ENDURANCE_MS;
		step(g, 1);
		assertEquals(3, GLSurface.state);
		assertTrue(g.dialogText().contains("Laps in 2 minutes: 3"));
		assertEquals(5, BrironixTools.getIntValue("best0m2", -1));
	}

	@Test
	public void aMissileSlowsTheFirstShipItReachesAndAHitPlayerVibrates() {
		Game g = race(0);
		Vaisseau ahead = InGame.concurrents[1], further = InGame.concurrents[2];
		// With ships spaced 300 apart ahead, the missile reaches the nearest one first.
		ahead.z = 300;
		further.z = 600;
		InGame.concurrents[3].z = 900;
		InGame.player.hasWeapon = Vaisseau.MISSILE;
		g.key(KeyEvent.KEYCODE_SPACE);
		// Steps until the nearest ship is thrown up, for at most 10 frames.
		for (int i = 0; i < 10 && ahead.vyb == 0; i++)
			step(g, 1);
		// The missile is spent on its first hit: missileDist returns to -1, and the further ship
		// keeps vyb 0.
		assertEquals(-1, InGame.player.missileDist, 0);
		assertTrue(ahead.vyb > 0 && ahead.vzb < further.vzb);
		assertEquals(0, further.vyb, 0);

		// With the player 300 ahead of a ship that holds a missile, that ship's missile reaches
		// the player within 10 frames.
		InGame.player.z = further.z + 300;
		further.hasWeapon = Vaisseau.MISSILE;
		for (int i = 0; i < 10 && InGame.player.vyb == 0; i++)
			step(g, 1);
		assertTrue(InGame.player.vyb > 0);
		Vibrator v = (Vibrator) g.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A hit on the player makes the device vibrate for 300 ms.
		assertEquals(300, shadowOf(v).getMilliseconds());
	}

	@Test
	public void eachControlModeSteersAndRightIsRightOnScreen() throws Exception {
		Game g = race(1);
		InGame.controlMode = 0;
		GLSurface.defOrientation = Surface.ROTATION_90;
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// In mode 0 the tilt drives steering. With rotation 90, this reading moves the ship right,
		// and the track's middle then appears left of centre, so right on the track shows as right
		// on screen.
		g.view.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 4, 9 }).build());
		step(g, 1);
		assertTrue(InGame.player.x > 0);
		assertTrue(middleOnScreen(InGame.player.z) < 0);
		// With the same last sensor reading, mode -1 moves the ship left.
		InGame.controlMode = -1;
		InGame.player.x = 0;
		step(g, 1);
		assertTrue(InGame.player.x < 0);
		InGame.controlMode = 1;
		InGame.player.x = 0;
		// Action 0 is a press held at 90% of the width, which steers right in mode 1.
		g.view.onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, g.view.getWidth() * 0.9f, g.view.getHeight() * 0.9f, 0));
		step(g, 1);
		assertTrue(InGame.player.x > 0);
		InGame.controlMode = 2;
		InGame.player.x = 0;
		// Only the key down is sent, so left stays held for the whole step in mode 2.
		g.activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		step(g, 1);
		assertTrue(InGame.player.x < 0);
	}

	@Test
	public void aSurfaceMadeAgainMidRaceReloadsTheTrackAndGoesOnWithoutTheTimeAway() {
		Game g = race(1);
		Piste before = InGame.piste;
		// The last frame is 3 s old and the race clock started 1.5 s before that. The final check
		// shows that resuming keeps the 1500 ms gap, give or take 300, rather than adding the time
		// away.
		Brironix2D3D.time = System.currentTimeMillis() - 3000;
		Brironix2D3D.timec = Brironix2D3D.time - 1500;
		g.controller.pause();
		// Pausing stops the engine stream. It starts again once the surface has been recreated and
		// frames run.
		assertEquals(0, InGame.eng.stream);
		g.controller.resume();
		g.surface();
		g.frames(3);
		assertEquals(2, GLSurface.state);
		// A new Piste instance shows the track was reloaded with the new surface.
		assertNotSame(before, InGame.piste);
		assertTrue(InGame.eng.stream != 0);
		step(g, 1);
		assertTrue(InGame.player.z > 0);
		assertEquals(1500, Brironix2D3D.time - Brironix2D3D.timec, 300);
	}
}
