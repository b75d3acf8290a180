package net.brironix.turbofly.levels;

import net.brironix.tools.BrironixTools;

/** The tracks, the career levels and the current choices. */
public class Tracks {
	public static final String[] trackNames = { "Sand canyon", "Ice field", "Lava river", "Old town", "Deep space" };
	public static final String[] trackTexture = { "track0.png", "track1.png", "track2.png", "track3.png", "track4.png" };
	/** The environment, and so the shape, of each track: InGame.circuitId. */
	public static final int[] trackEnv = { 0, 1, 2, 3, 4 };
	public static final int nbTracks = 5;

	/** Career levels: track, race type (0 race, 1 time trial, 2 endurance), objective, ship and speed. */
	public static final int[] lvlTrack = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4 };
	public static final int[] lvlType = { 0, 1, 0, 2, 1, 0, 2, 0, 1, 0 };
	/** Position to reach (type 0), tens of seconds (type 1) or laps (type 2). */
	public static final int[] lvlScore = { 3, 10, 2, 3, 9, 2, 4, 1, 8, 1 };
	public static final int[] lvlBaseship = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4 };
	public static final double[] lvlSpeed = { 0.8, 0.85, 0.9, 0.9, 0.95, 1, 1, 1.05, 1.05, 1.1 };
	public static final int nbLvls = 10;

	/** 0 career, 1 quick race. */
	public static int mode = 0;
	public static int currentMode = 0;
	public static int currentTrack = 0;
	public static int currentLvl = 0;
	public static int currentBaseship = 0;
	public static double currentLvlSpeed = 1;

	public static int nbUnlocked = 1;
	public static int nbTrackUnlocked = 1;
	public static int nbShipUnlocked = 1;

	/** Reads the unlocked levels ("prog1"); their tracks and ships are unlocked with them. */
	public static void loadProgress() {
		nbUnlocked = Math.min(BrironixTools.getIntValue("prog1", 1), nbLvls);
		nbTrackUnlocked = 1;
		nbShipUnlocked = 1;
		for (int i = 0; i < nbUnlocked; i++) {
			nbTrackUnlocked = Math.max(nbTrackUnlocked, lvlTrack[i] + 1);
			nbShipUnlocked = Math.max(nbShipUnlocked, lvlBaseship[i] + 1);
		}
	}
}
