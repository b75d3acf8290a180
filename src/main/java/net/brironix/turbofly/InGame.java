package net.brironix.turbofly;

import android.opengl.GLES10;
import android.opengl.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.Dialog;
import net.brironix.tools.audio.RokonAudio;
import net.brironix.tools.text.Text;
import net.brironix.turbofly.glsurface.GLSurface;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.models.Piste;
import net.brironix.turbofly.models.Vaisseau;
import net.brironix.turbofly.models.VaisseauFactory;
import net.brironix.turboflymulti.R;

/**
 * The race. State 4 sets up a race of the given mode on the next frame: 0 against three
 * computer ships (or the other players), 1 a time trial alone, both over 3 laps, and 2 as many
 * laps as can be done in 2 minutes. State 5 leaves the race on the next frame.
 */
public class InGame extends Brironix2D3D {
	public static final int LAPS = 3;
	public static final long ENDURANCE_MS = 120000;

	public static int state = 0;
	public static int mode = 0;
	public static boolean multi = false;
	/** The player's ship. */
	public static int vaisseau = 0;
	public static int circuitId = 0;
	public static int playerId = 0;
	public static int nbPlayers = 1;
	/** 0 tilt, -1 tilt reversed, 1 touch, 2 keys. */
	public static int controlMode = 0;
	public static boolean cockpitView = false;
	public static float anglePCX, anglePCY, anglePCZ, movePCX, movePCY, movePCZ;

	public static Piste piste;
	public static Vaisseau[] concurrents;
	public static int nbConcurrents;
	public static Vaisseau player;
	public static int lapsDone;
	public static float lastZ;
	public static int pos = 1;
	public static boolean paused = false;
	/** The accelerometer's tilt along the screen's long side. */
	public static float tilt;
	public static RokonAudio.Sound eng, missileSound;

	private static float touchSteer, keySteer;
	private static boolean fire;
	private static Vaisseau missile;
	private final float[] camera = new float[16];

	public InGame(boolean exclusif) {
		cockpitView = BrironixTools.getBooleanValue("cockpitView", false);
		controlMode = BrironixTools.getIntValue("controlMode2", 0);
		Tracks.loadProgress();
		eng = RokonAudio.singleton.load("engine.wav");
		missileSound = RokonAudio.singleton.load("missile.wav");
	}

	@Override
	public void surfaceCreated() {
		VaisseauFactory.loadShips();
	}

	/** The track made again after a new GL context mid-race, and the engine heard again. */
	public void reLoadTrack() {
		VaisseauFactory.loadShips();
		piste = new Piste(circuitId);
		// The time away is not raced: the start moves on by it.
		long now = System.currentTimeMillis();
		timec += now - time;
		time = now;
		eng.play(true);
	}

	@Override
	public int getState() {
		return state;
	}

	/** Distance of a ship from the start; a remote racer's z is already in this player's lap. */
	public static float dist(Vaisseau v) {
		return v.z + (multi && !v.isPlayer ? lapsDone : v.laps) * Piste.tailleCircuit;
	}

	private void start() {
		state = 0;
		piste = new Piste(circuitId);
		nbConcurrents = multi ? nbPlayers : (mode == 0 ? 4 : 1);
		concurrents = new Vaisseau[nbConcurrents];
		int me = multi ? playerId : 0;
		for (int i = 0; i < nbConcurrents; i++) {
			Vaisseau v = VaisseauFactory.makeShip(multi || i == me ? vaisseau : Tracks.currentBaseship);
			v.x = (i - (nbConcurrents - 1) / 2f) * 2;
			v.mTz = v.params[3] * 4 * (i == me ? 1 : (float) Tracks.currentLvlSpeed * (0.88f + 0.04f * i));
			v.majRelXYZ();
			concurrents[i] = v;
		}
		missile = VaisseauFactory.makeShip(3);
		missile.params[0] = 0.3f;
		player = concurrents[me];
		player.isPlayer = true;
		lapsDone = 0;
		lastZ = 0;
		pos = 1;
		paused = multi;
		touchSteer = keySteer = 0;
		fire = false;
		timec = time = System.currentTimeMillis();
		eng.play(true);
	}

	@Override
	public void drawFrame() {
		time();
		if (state == 5) {
			state = 0;
			quit(null);
			return;
		}
		if (state == 4)
			start();
		if (!paused)
			move(delta);
		if (multi) {
			MultiplayerAppliance.prepareSend();
			MultiplayerAppliance.applyAll();
		}
		draw();
		long ms = time - timec;
		if (!paused && (mode == 2 ? ms >= ENDURANCE_MS : lapsDone >= LAPS))
			end(ms);
	}

	private float steering() {
		float s = controlMode == 0 ? tilt / 4 : controlMode == -1 ? -tilt / 4 : controlMode == 1 ? touchSteer : keySteer;
		return Math.max(-1, Math.min(1, s));
	}

	private void move(float d) {
		if (fire) {
			fire = false;
			player.launchWeapon();
		}
		for (Vaisseau v : concurrents) {
			if (multi && !v.isPlayer)
				continue;
			v.vzb = Math.min(v.mTz, v.vzb + v.params[4] * 0.5f * d);
			// Curves push the player outwards; the computer ships keep their lane.
			float steer = v.isPlayer ? steering() : 0;
			v.vxb = v.isPlayer ? steer * v.params[1] * 0.5f + piste.curve(v.z) * v.vzb * 15 : 0;
			v.x += v.vxb * d;
			if (Math.abs(v.x) > Piste.HALF_WIDTH) {
				v.x = Math.signum(v.x) * Piste.HALF_WIDTH;
				v.vzb *= 0.98f;
			}
			v.angle = steer * 20;
			if (v.isPlayer)
				lastZ = v.z;
			v.z += v.vzb * d;
			v.vyb -= 0.02f * d;
			v.yb += v.vyb * d;
			if (v.yb < 0.4f) {
				v.yb = 0.4f;
				v.vyb = 0;
			}
			if (v.z >= Piste.tailleCircuit) {
				v.z -= Piste.tailleCircuit;
				v.laps++;
				// Each lap brings a missile.
				v.hasWeapon = Vaisseau.MISSILE;
				v.missileLaunched = false;
				if (v.isPlayer) {
					lapsDone = v.laps;
					// Remote racers' z stays in this player's lap terms, as in MultiplayerAppliance.apply.
					for (Vaisseau o : concurrents)
						if (multi && !o.isPlayer)
							o.z -= Piste.tailleCircuit;
				}
			}
			float ahead = dist(player) - dist(v);
			if (!v.isPlayer && v.hasWeapon != Vaisseau.NONE && ahead > 0 && ahead < 600)
				v.launchWeapon();
			v.majRelXYZ();
		}
		pos = 1;
		for (Vaisseau v : concurrents) {
			if (v != player && (dist(v) > dist(player) || multi && v.message.lapsDone >= LAPS))
				pos++;
			if (v.missileDist >= 0)
				moveMissile(v, d);
		}
		eng.setRate(0.5f + player.vzb / player.mTz);
	}

	/** The missile slows the first ship it reaches, or falls after a quarter of a lap. */
	private void moveMissile(Vaisseau from, float d) {
		float before = from.missileDist;
		from.missileDist += from.params[2] * d;
		Vaisseau target = null;
		for (Vaisseau o : concurrents) {
			float od = dist(o);
			if (o != from && od > before && od <= from.missileDist && (target == null || od < dist(target)))
				target = o;
		}
		if (target != null) {
			target.hit();
			from.missileDist = -1;
			if (target.isPlayer)
				BrironixTools.vibrate(300);
		} else if (from.missileDist - dist(from) > Piste.tailleCircuit / 4)
			from.missileDist = -1;
	}

	private void draw() {
		GLES10.glClearColor(0.3f, 0.5f, 0.8f, 1);
		initGL();
		GLES10.glEnable(GLES10.GL_DEPTH_TEST);
		setMatrix3D();
		float fx = (float) Math.sin(player.heading), fz = (float) Math.cos(player.heading);
		if (cockpitView)
			Matrix.setLookAtM(camera, 0, player.rx + fx * 0.5f, player.ry + 0.5f, player.rz + fz * 0.5f,
					player.rx + fx * 10, player.ry + 0.4f, player.rz + fz * 10, 0, 1, 0);
		else
			Matrix.setLookAtM(camera, 0, player.rx - fx * 6, player.ry + 2.5f, player.rz - fz * 6,
					player.rx + fx * 4, player.ry, player.rz + fz * 4, 0, 1, 0);
		GLES10.glMultMatrixf(camera, 0);
		piste.draw();
		for (Vaisseau v : concurrents) {
			if (!cockpitView || v != player)
				v.draw();
			if (v.missileDist >= 0) {
				missile.x = v.missileX;
				missile.z = v.missileDist % Piste.tailleCircuit;
				missile.majRelXYZ();
				missile.draw();
			}
		}
		GLES10.glDisable(GLES10.GL_DEPTH_TEST);
		setMatrix2D();
		Text.draw(clock((int) ((time - timec) / 1000)), 340, 40, 28, 0);
		Text.draw(mode == 2 ? "Laps " + lapsDone : "Lap " + Math.min(lapsDone + 1, LAPS) + "/" + LAPS, 20, 40, 28, 0);
		if (nbConcurrents > 1)
			Text.draw("Pos " + pos + "/" + nbConcurrents, 640, 40, 28, 0);
		if (player.hasWeapon != Vaisseau.NONE)
			Text.draw("Missile ready", 20, 460, 24, 1);
		if (paused)
			Text.draw("Waiting for the other players...", 200, 240, 28, 4);
	}

	/** Seconds as mm:ss. */
	private static String clock(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The end: the best score saved, a career level won unlocks the next, the result shown. */
	private void end(long ms) {
		int seconds = (int) (ms / 1000);
		int score = mode == 2 ? lapsDone : seconds;
		String key = "best" + Tracks.currentTrack + "m" + mode;
		int best = BrironixTools.getIntValue(key, -1);
		if (best == -1 || (mode == 2 ? score > best : score < best))
			BrironixTools.setValue(key, score);
		String time = clock(seconds);
		String result = mode == 2 ? "Laps in 2 minutes: " + lapsDone + "." : mode == 0 ? "Finished in position " + pos + " in " + time + "." : "Your time: " + time + ".";
		if (Tracks.mode == 0 && !multi) {
			int goal = Tracks.lvlScore[Tracks.currentLvl];
			if (mode == 0 ? pos <= goal : mode == 1 ? seconds < goal * 10 : lapsDone >= goal) {
				result += " Level won!";
				if (Tracks.currentLvl + 1 >= Tracks.nbUnlocked && Tracks.nbUnlocked < Tracks.nbLvls) {
					BrironixTools.setValue("prog1", Tracks.currentLvl + 2);
					Tracks.loadProgress();
				}
			} else
				result += " Objective missed.";
		}
		quit(result);
	}

	/** Gives the frames back to the menu, with the result when there is one. */
	static void quit(String result) {
		eng.stop();
		concurrents = null;
		if (multi)
			Chord.leaveGame();
		GLSurface.state = 3;
		GLSurface.menu.load();
		int back = multi ? Menu.MULTI : Tracks.mode == 0 ? Menu.CAREER : Menu.LEVELS;
		if (!multi)
			GLSurface.menu.loadLevelInfo(Tracks.mode == 0 ? Tracks.currentLvl : Tracks.currentTrack);
		Menu.setState(back);
		if (result != null)
			GLSurface.menu.show(new Dialog().setMessage(result).setNegativeButton(Messages.getString(R.string.GLSurfaceViewS49), back));
	}

	/** In touch control the lower half steers; any other touch fires. */
	public void doTouch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			if (controlMode == 1 && y > 240)
				touchSteer = x < 400 ? -1 : 1;
			else
				fire = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP && y > 240)
			touchSteer = 0;
	}

	public boolean doKey(int keyCode, boolean down) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (down)
				state = 5;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			keySteer = down ? (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1) : 0;
		else if (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_BUTTON_A)
			fire |= down;
		else
			return false;
		return true;
	}
}
