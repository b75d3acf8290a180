package net.brironix.turbofly.models;

import java.nio.FloatBuffer;

import android.opengl.GLES10;

import net.brironix.tools.Brironix2D3D;

/**
 * A track: a closed loop sampled every tailleCircuit/N along z, drawn as a strip of plain
 * colours over a ground of its environment's colour.
 */
public class Piste {
	/** Length of a lap in z; under 32768 since z travels as a short. */
	public static final int tailleCircuit = 12000;
	public static final float HALF_WIDTH = 5;
	static final int N = 512;
	/** World units per unit of z. */
	static final float SCALE = 0.1f;

	/** Per environment: the shape's second and third harmonics, the hills, and the colours. */
	static final float[][] SHAPES = { { 0, 0, 0 }, { 0.3f, 0, 4 }, { 0.15f, 0.1f, 8 }, { 0.35f, 0.1f, 2 }, { 0.2f, 0.2f, 12 } };
	static final float[][] GROUND = { { 0.8f, 0.6f, 0.3f }, { 0.85f, 0.9f, 1 }, { 0.3f, 0.05f, 0 }, { 0.35f, 0.4f, 0.3f }, { 0.02f, 0.02f, 0.08f } };
	static final float[][] ROAD = { { 0.45f, 0.35f, 0.25f }, { 0.4f, 0.6f, 0.8f }, { 0.9f, 0.4f, 0.1f }, { 0.3f, 0.3f, 0.32f }, { 0.4f, 0.2f, 0.6f } };

	final float[] px = new float[N], py = new float[N], pz = new float[N], heading = new float[N];
	final int env;
	private FloatBuffer strip, colours, ground;

	public Piste(int circuitId) {
		env = circuitId;
		float[] s = SHAPES[env];
		float r = tailleCircuit * SCALE / (2 * (float) Math.PI);
		for (int i = 0; i < N; i++) {
			double t = 2 * Math.PI * i / N;
			px[i] = r * (float) (Math.sin(t) + s[0] * Math.sin(2 * t));
			pz[i] = r * (float) (Math.cos(t) + s[1] * Math.cos(3 * t));
			py[i] = s[2] * (float) Math.sin(2 * t);
		}
		float[] v = new float[(N + 1) * 6], c = new float[(N + 1) * 8];
		for (int i = 0; i <= N; i++) {
			int k = i % N, next = (k + 1) % N;
			heading[k] = (float) Math.atan2(px[next] - px[k], pz[next] - pz[k]);
			float nx = (float) Math.cos(heading[k]) * HALF_WIDTH, nz = -(float) Math.sin(heading[k]) * HALF_WIDTH;
			float[] pts = { px[k] - nx, py[k], pz[k] - nz, px[k] + nx, py[k], pz[k] + nz };
			System.arraycopy(pts, 0, v, i * 6, 6);
			float shade = (i / 4) % 2 == 0 ? 1 : 0.8f;
			for (int j = 0; j < 2; j++) {
				c[i * 8 + j * 4] = ROAD[env][0] * shade;
				c[i * 8 + j * 4 + 1] = ROAD[env][1] * shade;
				c[i * 8 + j * 4 + 2] = ROAD[env][2] * shade;
				c[i * 8 + j * 4 + 3] = 1;
			}
		}
		strip = Brironix2D3D.buffer(v);
		colours = Brironix2D3D.buffer(c);
		float g = r * 3;
		ground = Brironix2D3D.buffer(new float[] { -g, -20, -g, g, -20, -g, -g, -20, g, g, -20, g });
	}

	static int index(float z) {
		return (int) (((z % tailleCircuit + tailleCircuit) % tailleCircuit) * N / tailleCircuit) % N;
	}

	/** The turn of the track at z, in radians per unit of z: it pushes ships outwards. */
	public float curve(float z) {
		int i = index(z);
		double d = heading[(i + 1) % N] - heading[i];
		d = Math.atan2(Math.sin(d), Math.cos(d));
		return (float) d * N / tailleCircuit;
	}

	/** Sets the ship's drawn position from its x and z on this track. */
	void place(Vaisseau v) {
		int i = index(v.z);
		v.heading = heading[i];
		v.rx = px[i] - (float) Math.cos(heading[i]) * v.x;
		v.ry = py[i] + v.yb;
		v.rz = pz[i] + (float) Math.sin(heading[i]) * v.x;
	}

	public void draw() {
		Brironix2D3D.plainColours(true);
		// A low-end device draws the track alone, in one colour.
		boolean full = !Brironix2D3D.LOW_END_DEVICE;
		if (full) {
			GLES10.glColor4f(GROUND[env][0], GROUND[env][1], GROUND[env][2], 1);
			GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, ground);
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
			GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
			GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colours);
		}
		GLES10.glColor4f(ROAD[env][0], ROAD[env][1], ROAD[env][2], 1);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, strip);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, (N + 1) * 2);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		Brironix2D3D.plainColours(false);
	}
}
