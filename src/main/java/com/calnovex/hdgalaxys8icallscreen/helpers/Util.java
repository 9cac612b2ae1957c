/*
 * Creates new ARGB_8888 bitmaps: one from a drawable at its intrinsic size, one recoloured from
 * another bitmap.
 */
package com.calnovex.hdgalaxys8icallscreen.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class Util {

	public static Bitmap convertDrawableToBitmap(Drawable drawable) {
		// The drawable must report a positive intrinsic width and height; one without a size
		// reports -1, which createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Every pixel takes the colour and keeps its own transparency.
	 */
	public static Bitmap changeImageColor(Bitmap bitmap, int color) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// With an opaque colour, a pixel of alpha 128 comes out as that colour at alpha 128.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
