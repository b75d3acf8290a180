/*
 * Plays sound effects through one SoundPool of at most four streams. load gives a Sound, and its
 * play, setRate and stop act on the stream it last started. Muting pauses whatever is playing and
 * blocks new plays, while unmute only lets later plays through.
 */
package net.brironix.tools.audio;

import java.io.IOException;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

/** The sound effects, silent while muted. */
public class RokonAudio {
	public static RokonAudio singleton;

	private final Context context;
	private final SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private boolean muted = false;

	public RokonAudio(Context context) {
		this.context = context;
	}

	public void mute() {
		muted = true;
		pool.autoPause();
	}

	public void unmute() {
		muted = false;
	}

	public boolean isMuted() {
		return muted;
	}

	public Sound load(String asset) {
		try (AssetFileDescriptor afd = context.getAssets().openFd(asset)) {
			return new Sound(pool.load(afd, 1));
		} catch (IOException e) {
			throw new RuntimeException(asset, e);
		}
	}

	public class Sound {
		final int id;
		/** The stream playing, 0 when stopped. */
		public int stream = 0;

		Sound(int id) {
			this.id = id;
		}

		public void play(boolean loop) {
			// While muted, stream keeps its last value, so setRate and stop still reach the old
			// stream.
			if (!muted)
				stream = pool.play(id, 1, 1, 1, loop ? -1 : 0, 1);
		}

		public void setRate(float rate) {
			if (stream != 0)
				pool.setRate(stream, rate);
		}

		public void stop() {
			if (stream != 0)
				pool.stop(stream);
			stream = 0;
		}
	}
}
