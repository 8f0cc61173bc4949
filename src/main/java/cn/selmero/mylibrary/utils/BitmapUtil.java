/*
 * Draws a bitmap into a new ARGB_8888 bitmap of the requested size with rounded corners.
 */
package cn.selmero.mylibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * 图片处理
 */
public class BitmapUtil {

	/** 缩放到 width x height, 四角切成半径 radius 的圆角 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, int radius, int width, int height) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was painted, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect stretches the whole input to width x height, whatever its aspect
		// ratio.
		canvas.drawBitmap(bitmap, null, rect, paint);
		return output;
	}
}
