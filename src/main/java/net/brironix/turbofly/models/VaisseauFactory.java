/*
 * Builds the shared ship hull once and hands out ships by index. Each ship gets its own copy of
 * that index's stats and the shared colour row. loadShips must run before any ship is drawn,
 * because Vaisseau.draw reads the static model buffer that loadShips fills.
 */
package net.brironix.turbofly.models;

import java.nio.FloatBuffer;

import net.brironix.tools.Brironix2D3D;

/** The five ships: one shape, one colour and one set of stats each. */
public class VaisseauFactory {
	public static boolean heyItsOkayImAlreadyInitializedYeahYeahJustDoNothingItWillBeOkay = false;

	static final float[][] PARAMS = { { 1, 0.2f, 12, 1.6f, 0.1f }, { 1, 0.25f, 13, 1.8f, 0.12f },
			{ 1.1f, 0.3f, 14, 2, 0.14f }, { 1.1f, 0.35f, 15, 2.2f, 0.16f }, { 1.2f, 0.4f, 16, 2.5f, 0.2f } };
	static final float[][] COLOURS = { { 0.9f, 0.2f, 0.2f }, { 0.2f, 0.8f, 0.2f }, { 0.2f, 0.4f, 1 },
			{ 1, 0.8f, 0.1f }, { 0.8f, 0.3f, 0.9f } };

	/** The arrow shaped hull: nose, back corners and fin, as four triangles. */
	static FloatBuffer model;

	public static void loadShips() {
		// Once the flag is set, later calls return at once, so the hull buffer is built only on
		// the first call.
		if (heyItsOkayImAlreadyInitializedYeahYeahJustDoNothingItWillBeOkay)
			return;
		float[] nose = { 0, 0, 1 }, left = { -0.6f, 0, -0.6f }, right = { 0.6f, 0, -0.6f }, fin = { 0, 0.4f, -0.5f };
		// The twelve vertices, three per triangle, match the 12 that Vaisseau.draw passes to
		// glDrawArrays. Flattened, they give 36 floats.
		float[][] faces = { nose, left, right, nose, fin, left, nose, right, fin, left, fin, right };
		float[] v = new float[36];
		for (int i = 0; i < 12; i++)
			System.arraycopy(faces[i], 0, v, i * 3, 3);
		model = Brironix2D3D.buffer(v);
		heyItsOkayImAlreadyInitializedYeahYeahJustDoNothingItWillBeOkay = true;
	}

	public static Vaisseau makeShip(int i) {
		// params is cloned so one ship's stats can change without touching the table, while colour
		// rows are shared. An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return new Vaisseau(PARAMS[i].clone(), COLOURS[i]);
	}
}
