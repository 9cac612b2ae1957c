/*
 * Stand-in for the letter-avatar drawable of a library that no registry serves, written from
 * Call_container's calls alone: a_2.a().c() gives the round builder, and its b(text, color) a
 * filled circle of that colour with the text centred on it.
 */
package com.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class a_2 extends ShapeDrawable {
	private final String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private a_2(String text, int color) {
		super(new OvalShape());
		getPaint().setColor(color);
		this.text = text;
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public static b a() {
		return new b();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect bounds = getBounds();
		textPaint.setTextSize(bounds.height() / 2f);
		canvas.drawText(text, bounds.exactCenterX(),
				bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}

	public static class b {
		public b c() {
			return this;
		}

		public a_2 b(String text, int color) {
			return new a_2(text, color);
		}
	}
}
