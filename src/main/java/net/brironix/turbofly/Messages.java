package net.brironix.turbofly;

/** The game's texts, read from its resources. */
public class Messages {
	public static String getString(int id) {
		return JumpyBall.instance.getString(id);
	}

	public static String getString(int id, Object... args) {
		return JumpyBall.instance.getString(id, args);
	}
}
