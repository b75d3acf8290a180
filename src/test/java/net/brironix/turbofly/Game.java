/*
 * Drives the JumpyBall activity under Robolectric, with no real GL thread. The constructor resets
 * the static game state that earlier tests may have left behind, builds the activity, and reads
 * the view and its renderer by reflection. Tests call surface before frames, because drawing
 * expects a created and sized surface. touch and key send input straight to the view and the
 * activity, and dialogText reads the menu's current message.
 */
package net.brironix.turbofly;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import net.brironix.tools.Brironix2D3D;
import net.brironix.turbofly.glsurface.GLSurface;
import net.brironix.turbofly.levels.Tracks;

/** JumpyBall under Robolectric, with the test playing the GL thread's part. */
class Game {
	final ActivityController<JumpyBall> controller;
	final JumpyBall activity;
	final GLSurface view;
	final GLSurfaceView.Renderer renderer;

	Game() {
		// Every media source gets a 1000 ms length, so Robolectric's media player has data for any
		// sound the game loads.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Static fields outlive each test in the same process, so each one is reset before the
		// activity is built.
		InGame.state = 0;
		InGame.multi = false;
		InGame.concurrents = null;
		InGame.vaisseau = 0;
		Tracks.mode = 0;
		Tracks.currentMode = 0;
		Tracks.currentTrack = 0;
		Tracks.currentLvl = 0;
		Brironix2D3D.time = 0;
		controller = Robolectric.buildActivity(JumpyBall.class).setup();
		activity = controller.get();
		// Set after setup, so every test begins on the main menu.
		Menu.state = Menu.MAIN;
		try {
			Field f = JumpyBall.class.getDeclaredField("mGLSurfaceView");
			f.setAccessible(true);
			view = (GLSurface) f.get(activity);
			// The renderer sits in a private field of GLSurfaceView. Reading it lets tests call
			// onDrawFrame directly.
			Field r = GLSurfaceView.class.getDeclaredField("mRenderer");
			r.setAccessible(true);
			renderer = (GLSurfaceView.Renderer) r.get(view);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A started game on its main menu. */
	static Game started() {
		Game g = new Game();
		g.surface();
		g.frames(4);
		return g;
	}

	void surface() {
		renderer.onSurfaceCreated(null, null);
		// 800 by 480 is the coordinate space that touch() takes its positions in.
		renderer.onSurfaceChanged(null, 800, 480);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			renderer.onDrawFrame(null);
	}

	/** A touch at screen coordinates, down then up. */
	void touch(float x, float y) {
		// Scales positions given in 800x480 to the view's real size, so the same numbers hit the
		// same buttons whatever size the view has.
		float sx = view.getWidth() / 800f, sy = view.getHeight() / 480f;
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * sx, y * sy, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x * sx, y * sy, 0));
	}

	void key(int code) {
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The lines of the menu's message screen. */
	String dialogText() {
		// The five lines are joined with spaces, so a phrase that wrapped across lines can still
		// be found with contains.
		return String.join(" ", ((net.brironix.tools.Dialog) get(Menu.class, "dialog")).lines);
	}

	static Object get(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// The field is static, so null is passed as the instance.
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
