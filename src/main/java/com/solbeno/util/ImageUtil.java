/*
 * Makes circular, rounded-corner and scaled copies of a bitmap; the shaped ones draw a mask and
 * then paint the source through it with SRC_IN, leaving the input bitmap unchanged.
 */
package com.solbeno.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageUtil {

	/** 圆形图片（取中间的正方形） */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The output is a square with the shorter side, so the circle crops the middle.
		int size = Math.min(w, h);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle is the mask; SRC_IN then keeps source pixels only where the mask is
		// opaque.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Negative offsets center the crop: a 300x200 bitmap gives a 200 square, drawn at (-50,
		// 0), dropping 50 px on each side.
		canvas.drawBitmap(bitmap, (size - w) / 2f, (size - h) / 2f, paint);
		return output;
	}

	/** 圆角图片 */
	public static Bitmap toRoundConerImage(Bitmap bitmap, float radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// ARGB_8888 keeps the clipped corners transparent.
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/** 缩放到指定宽高 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Filtering smooths the result; width and height are taken as given, so the aspect ratio
		// can change.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
