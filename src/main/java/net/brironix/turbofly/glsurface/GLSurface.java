/*
 * Routes input by the static state: touches and keys go to the menu in state 3 and to the race in
 * state 2, and are otherwise dropped. Touch points are scaled from view pixels to the game's
 * resolution, using the size kept current by onSizeChanged. Key releases reach only the race.
 * Accelerometer readings become the race's tilt according to defOrientation.
 */
package net.brironix.turbofly.glsurface;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import net.brironix.turbofly.InGame;
import net.brironix.turbofly.JumpyBall;
import net.brironix.turbofly.Menu;

/**
 * The GL view: hands touches, keys and the accelerometer to the menus (state 3) or the race
 * (state 2). State 1 is loading.
 */
public class GLSurface extends GLSurfaceView implements SensorEventListener {
	public static int state = 1;
	public static int defOrientation = Surface.ROTATION_0;
	public static InGame inGame;
	public static Menu menu;

	private int width, height;

	public GLSurface(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getActionIndex picks the pointer the event concerns, so a second finger is placed where
		// it touched. For example, if resX were 800 and the view 1600 wide, x 1200 would become
		// 600.
		float x = event.getX(event.getActionIndex()) * JumpyBall.resX / width;
		float y = event.getY(event.getActionIndex()) * JumpyBall.resY / height;
		int action = event.getActionMasked();
		if (state == 3) {
			// The menu sees only the first finger's down and up; moves and other pointers are
			// ignored.
			if (action == MotionEvent.ACTION_DOWN)
				menu.doTouchDown(x, y, getContext());
			else if (action == MotionEvent.ACTION_UP)
				menu.doTouchUp(x, y, getContext());
		} else if (state == 2)
			inGame.doTouch(action, x, y);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (state == 3)
			return menu.doKeyDown(keyCode, msg, getContext());
		if (state == 2)
			return inGame.doKey(keyCode, true);
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (state == 2)
			return inGame.doKey(keyCode, false);
		return false;
	}

	/** The tilt along the screen's long side, turned by the display's rotation. */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		switch (defOrientation) {
		case Surface.ROTATION_0:
			InGame.tilt = -v[0];
			break;
		case Surface.ROTATION_90:
			InGame.tilt = v[1];
			break;
		case Surface.ROTATION_180:
			InGame.tilt = v[0];
			break;
		default:
			InGame.tilt = -v[1];
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
