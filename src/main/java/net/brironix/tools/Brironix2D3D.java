package net.brironix.tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

/**
 * Base of every screen: the renderer set on the GL surface, the frame clock, and sprites drawn
 * as textured quads in 800x480 screen coordinates.
 */
public abstract class Brironix2D3D implements GLSurfaceView.Renderer {

	/** Frame clock: time of the last frame, in ms. */
	public static long time = 0;
	/** Race clock: time the race started, in ms. */
	public static long timec = 0;
	public static boolean LOW_END_DEVICE = false;

	/** Time since the last frame, in frames of 1/60 s (1 at 60 fps). */
	public static float delta = 0;
	/** Milliseconds within the current second. */
	public static int milli = 0;

	private static long[] lastDone = new long[64];

	public static Sprites sprites = new Sprites();

	public abstract void drawFrame();

	public abstract int getState();

	public void surfaceCreated() {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		surfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES10.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		drawFrame();
	}

	public void initGL() {
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glColor4f(1, 1, 1, 1);
	}

	/** The 800x480 screen, y downwards. */
	public void setMatrix2D() {
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		GLES10.glOrthof(0, 800, 480, 0, -1, 1);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
	}

	public void setMatrix3D() {
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		float near = 0.1f, top = near * (float) Math.tan(Math.toRadians(30));
		GLES10.glFrustumf(-top * 800 / 480, top * 800 / 480, -top, top, near, 1000);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
	}

	/** Sets delta and milli from the frame clock. */
	public static void time() {
		long now = System.currentTimeMillis();
		delta = time == 0 ? 0 : (now - time) * 0.06f;
		time = now;
		milli = (int) (now % 1000);
	}

	/** True at most once every ms milliseconds for each id. */
	public static boolean mustDo(int id, int ms) {
		long now = System.currentTimeMillis();
		if (now - lastDone[id] < ms)
			return false;
		lastDone[id] = now;
		return true;
	}

	/** A direct buffer for GL vertex arrays. */
	public static FloatBuffer buffer(float[] values) {
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values).position(0);
		return b;
	}

	/** Switches from textured drawing to plain colours (true) and back (false). */
	public static void plainColours(boolean on) {
		if (on) {
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		} else {
			GLES10.glColor4f(1, 1, 1, 1);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		}
	}

	private static final FloatBuffer UV = buffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

	public static class Sprite {
		public int texture;
		public int state = 0;
		public int x, y;
		int w, h;
		boolean animated;
		long animStart;
		private final FloatBuffer quad;

		public Sprite(int w, int h, String file) {
			this(w, h, TextureUtil.loadTexture(file), false);
		}

		public Sprite(int w, int h, String file, boolean blend) {
			this(w, h, TextureUtil.loadTexture(file), blend);
		}

		public Sprite(int w, int h, int texture, boolean blend) {
			this.w = w;
			this.h = h;
			this.texture = texture;
			quad = buffer(new float[] { 0, 0, w, 0, 0, h, w, h });
		}

		public void draw(float x, float y) {
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture);
			GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, quad);
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, UV);
			drawAgain(x, y);
		}

		/** Draws again with the texture and arrays of the last draw. */
		public void drawAgain(float x, float y) {
			float slide = 0;
			if (animated && state == 1) {
				if (animStart == 0)
					animStart = System.currentTimeMillis();
				float p = (System.currentTimeMillis() - animStart) / 400f;
				if (p >= 1) {
					state = 0;
					animStart = 0;
				} else
					slide = -(y + h) * (1 - p);
			}
			GLES10.glPushMatrix();
			GLES10.glTranslatef(x, y + slide, 0);
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
			GLES10.glPopMatrix();
		}

		public void destroy() {
			GLES10.glDeleteTextures(1, new int[] { texture }, 0);
		}
	}

	/** Named sprites, each drawn at its own place. */
	public static class Sprites {
		private final HashMap<String, Sprite> named = new HashMap<String, Sprite>();

		public void create(String name, String file, int x, int y, int w, int h, boolean blend, boolean show) {
			Sprite s = new Sprite(w, h, file, blend);
			s.x = x;
			s.y = y;
			put(name, s);
		}

		public void put(String name, Sprite s) {
			named.put(name, s);
		}

		public Sprite get(String name) {
			return named.get(name);
		}

		public void drawSprite(String name) {
			Sprite s = named.get(name);
			s.draw(s.x, s.y);
		}

		/** The sprite slides in from the top while its state is 1. */
		public void handleAnim(Sprite s) {
			s.animated = true;
		}
	}
}
