/*
 * Crops a bitmap to the largest circle centred in it. A square ARGB canvas as wide as the shorter
 * side gets a circle painted with a shader that samples the source, shifted so the centres line
 * up.
 */
package com.renrelor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Portrait images.
 */
public final class BitmapUtils {

	/**
	 * A new ARGB bitmap with the largest centred circle of source; outside it is transparent.
	 */
	public static Bitmap toRoundBitmap(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// Shifts by half the excess on each axis; e.g. 300x200 gives size 200 and an x offset of
		// -50.
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
