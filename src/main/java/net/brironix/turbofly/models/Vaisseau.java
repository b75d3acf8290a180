package net.brironix.turbofly.models;

import android.opengl.GLES10;

import net.brironix.tools.Brironix2D3D;

import net.brironix.turbofly.InGame;
import net.brironix.turbofly.MultiplayerMessage;

/**
 * A ship: its stats, its motion along the track (x across, z along the lap), its missile and the
 * message that carries its state to the other racers.
 */
public class Vaisseau {
	public static final int NONE = 0;
	public static final int MISSILE = 1;

	/** 0 size, 1 handling, 2 missile speed, 3 top speed, 4 acceleration. */
	public float[] params;
	final float[] colour;
	public MultiplayerMessage message = new MultiplayerMessage();
	public boolean isPlayer = false;

	public int hasWeapon = NONE;
	public boolean missileLaunched = false;
	/** Distance of the missile in flight from the start, -1 when none flies. */
	public float missileDist = -1;
	public float missileX;

	public float x, z, yb = 0.4f, vxb, vyb, vzb, mTz, angle, angleX, angleY, angleZ;
	public int laps = 0;
	/** The drawn position and heading. */
	public float rx, ry, rz, heading;

	Vaisseau(float[] params, float[] colour) {
		this.params = params;
		this.colour = colour;
	}

	public void nowOnZ(float newZ) {
		z = newZ;
	}

	/** Fires the held missile, which flies ahead of the ship. */
	public void launchWeapon() {
		if (hasWeapon == NONE)
			return;
		hasWeapon = NONE;
		missileLaunched = true;
		missileDist = InGame.dist(this);
		missileX = x;
		if (InGame.missileSound != null)
			InGame.missileSound.play(false);
	}

	/** A missile that reaches this ship slows it down and throws it up. */
	public void hit() {
		vzb *= 0.3f;
		vyb = 0.3f;
	}

	public void majRelXYZ() {
		if (InGame.piste != null)
			InGame.piste.place(this);
	}

	public void draw() {
		Brironix2D3D.plainColours(true);
		GLES10.glPushMatrix();
		GLES10.glTranslatef(rx, ry, rz);
		GLES10.glRotatef((float) Math.toDegrees(heading), 0, 1, 0);
		GLES10.glRotatef(angle, 0, 0, 1);
		GLES10.glRotatef(angleX, 1, 0, 0);
		GLES10.glRotatef(angleY, 0, 1, 0);
		GLES10.glRotatef(angleZ, 0, 0, 1);
		GLES10.glScalef(params[0], params[0], params[0]);
		GLES10.glColor4f(colour[0], colour[1], colour[2], 1);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, VaisseauFactory.model);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 12);
		GLES10.glPopMatrix();
		Brironix2D3D.plainColours(false);
	}
}
