package net.brironix.tools;

/**
 * A message shown by the menus, broken into lines, with a negative button and an optional
 * positive one, each leading to a menu state.
 */
public class Dialog {
	/** Characters that fit on a line of the screen at size 28. */
	static final int LINE_LENGTH = 44;

	public String[] lines = { "", "", "", "", "" };
	public String negative = "";
	public String positive = "";
	public int negativeState = 0;
	public int positiveState = 0;

	public Dialog setMessage(String message) {
		int line = 0;
		for (String word : message.trim().split("\\s+")) {
			if (lines[line].length() > 0 && lines[line].length() + 1 + word.length() > LINE_LENGTH) {
				if (line == lines.length - 1)
					break;
				line++;
			}
			lines[line] += (lines[line].length() > 0 ? " " : "") + word;
		}
		return this;
	}

	public Dialog setNegativeButton(String label, int state) {
		negative = label;
		negativeState = state;
		return this;
	}
}
