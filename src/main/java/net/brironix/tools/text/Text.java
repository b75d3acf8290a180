package net.brironix.tools.text;

import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import net.brironix.tools.Brironix2D3D.Sprite;
import net.brironix.tools.TextureUtil;

/**
 * Text drawn in GL: each string, size and colour is rendered once into a texture and kept until
 * the GL context is made again.
 */
public class Text {
	/** 0 white, 1 yellow (the selected row), 2 red, 3 light blue, 4 orange. */
	static final int[] COLOURS = { 0xFFFFFFFF, 0xFFFFE030, 0xFFFF4040, 0xFF80D0FF, 0xFFFFA040 };

	public static boolean initDone = false;
	private static Font main, alt;
	private static final HashMap<String, Sprite> cache = new HashMap<String, Sprite>();

	public static void init(Font mainFont, Font altFont) {
		main = mainFont;
		alt = altFont;
		initDone = true;
	}

	/** The old textures went with the old GL context. */
	public static void reInit() {
		cache.clear();
	}

	/** Draws text with its baseline at y. */
	public static void draw(String text, int x, int y, int size, int colour) {
		String key = text + "\u0000" + size + "\u0000" + colour;
		Sprite s = cache.get(key);
		if (s == null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface((text.matches(".*[\u0370-\uFFFF].*") ? alt : main).typeface);
			paint.setTextSize(size);
			paint.setColor(COLOURS[colour]);
			int w = Math.max(1, (int) Math.ceil(paint.measureText(text)));
			int h = size * 4 / 3;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			new Canvas(bitmap).drawText(text, 0, size, paint);
			s = new Sprite(w, h, TextureUtil.loadTexture(bitmap), true);
			bitmap.recycle();
			cache.put(key, s);
		}
		s.draw(x, y - size);
	}
}
