/*
 * Keeps the activity and a private preferences store named "settings" in static fields, and offers
 * typed reads and writes on that store. init must run first, because every getter, setter, vibrate
 * and exit call uses the fields it fills. init also copies the vibration, music and low-end
 * settings into the engine's statics. It then makes the audio singleton, which the sound setting
 * may mute straight away.
 */
package net.brironix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;

import net.brironix.tools.audio.RokonAudio;
import net.brironix.tools.audio.RokonMusic;

/** The activity, the saved settings, vibration and exit. */
public class BrironixTools {
	public static Activity activity;
	public static boolean vibrate = true;
	private static SharedPreferences prefs;

	/** Keeps the activity and reads back the saved engine settings. */
	public static void init(Activity a) {
		activity = a;
		prefs = a.getSharedPreferences("settings", Context.MODE_PRIVATE);
		vibrate = getBooleanValue("vibrate", true);
		RokonMusic.musicOn = getBooleanValue("musicOn", true);
		Brironix2D3D.LOW_END_DEVICE = getBooleanValue("lowEnd", false);
		// The singleton is made before the sound setting is read, so mute has an object to act on.
		RokonAudio.singleton = new RokonAudio(a);
		if (!getBooleanValue("soundOn", true))
			RokonAudio.singleton.mute();
	}

	public static int getIntValue(String key, int def) {
		return prefs.getInt(key, def);
	}

	public static boolean getBooleanValue(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public static String getStringValue(String key, String def) {
		return prefs.getString(key, def);
	}

	public static void setValue(String key, boolean value) {
		// apply updates the in-memory values at once and writes them to disk in the background, so
		// a read straight after sees the new value.
		prefs.edit().putBoolean(key, value).apply();
	}

	public static void setValue(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public static void setValue(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	/** Vibrates for ms milliseconds while the vibrate setting is on. */
	public static void vibrate(long ms) {
		if (vibrate)
			((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}

	public static void exit() {
		activity.finish();
	}

	public static void exit(int ms) {
		// The activity is captured now, so a later init with another activity does not change
		// which one finishes.
		final Activity a = activity;
		new Handler(a.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				a.finish();
			}
		}, ms);
	}
}
