/*
 * Stand-in for TextDrawable, the letter-avatar drawable of a library that no registry serves,
 * written from Call_container's calls alone: builder().round() gives the round builder, and its
 * build(text, color) a filled circle of that colour with the text centred on it.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {
	private final String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextDrawable(String text, int color) {
		super(new OvalShape());
		getPaint().setColor(color);
		this.text = text;
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public static IShapeBuilder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect bounds = getBounds();
		textPaint.setTextSize(bounds.height() / 2f);
		canvas.drawText(text, bounds.exactCenterX(),
				bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}

	public interface IShapeBuilder {
		IBuilder round();
	}

	public interface IBuilder {
		TextDrawable build(String text, int color);
	}

	private static class Builder implements IShapeBuilder, IBuilder {
		public IBuilder round() {
			return this;
		}

		public TextDrawable build(String text, int color) {
			return new TextDrawable(text, color);
		}
	}
}
