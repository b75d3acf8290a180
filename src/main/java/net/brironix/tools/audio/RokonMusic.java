/*
 * Plays one music asset at a time through a single static MediaPlayer. Each play releases the
 * player before it, and stop leaves player null, which the other methods check for.
 */
package net.brironix.tools.audio;

import java.io.IOException;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import net.brironix.tools.BrironixTools;

/** The music, one asset at a time, nothing while music is off. */
public class RokonMusic {
	public static boolean musicOn = true;
	public static MediaPlayer player;

	public static void play(String asset, boolean loop) {
		if (!musicOn)
			return;
		stop();
		player = new MediaPlayer();
		try (AssetFileDescriptor afd = BrironixTools.activity.getAssets().openFd(asset)) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.setLooping(loop);
			// prepare is synchronous, so the asset is ready before start.
			player.prepare();
			player.start();
		} catch (IOException e) {
			throw new RuntimeException(asset, e);
		}
	}

	public static void stop() {
		if (player != null)
			player.release();
		player = null;
	}

	public static void onPause() {
		if (player != null && player.isPlaying())
			player.pause();
	}
}
