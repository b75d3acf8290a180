/*
 * Turns images into GL textures and returns their ids. An asset is decoded to a bitmap, uploaded
 * with linear filtering, and the bitmap is then recycled. Both methods need a current GL context.
 */
package net.brironix.tools;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

public class TextureUtil {

	/** Makes an asset image into a GL texture and returns its id. */
	public static int loadTexture(String asset) {
		Bitmap bitmap;
		try (InputStream in = BrironixTools.activity.getAssets().open(asset)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// A missing or unreadable asset ends in an unchecked exception that carries the asset
			// name.
			throw new RuntimeException(asset, e);
		}
		int id = loadTexture(bitmap);
		bitmap.recycle();
		return id;
	}

	public static int loadTexture(Bitmap bitmap) {
		int[] ids = new int[1];
		GLES10.glGenTextures(1, ids, 0);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, ids[0]);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
		return ids[0];
	}
}
