package net.brironix.tools.text;

import android.graphics.Typeface;

import net.brironix.tools.BrironixTools;

/** A typeface read from an asset font. */
public class Font {
	public final Typeface typeface;

	public Font(String asset) {
		typeface = Typeface.createFromAsset(BrironixTools.activity.getAssets(), asset);
	}
}
