/*
 * Fills its bounds, shrunk by the inset on each side, with a rounded rectangle; alpha and colour
 * filter go straight to the one paint.
 */
package com.elrorio.adsdk.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rectangle with round corners in one colour, drawn inset from the bounds.
 */
public class RoundRectDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int inset;
	private final float radius;

	public RoundRectDrawable(int color, int inset, float radius) {
		paint.setColor(color);
		this.inset = inset;
		this.radius = radius;
	}

	@Override
	public void draw(Canvas canvas) {
		RectF rect = new RectF(getBounds());
		// RectF.inset shrinks every side, so an inset of 4 on 100x50 bounds draws a 92x42
		// rectangle.
		rect.inset(inset, inset);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported translucent whatever the colour, since the rounded corners leave pixels
		// undrawn.
		return PixelFormat.TRANSLUCENT;
	}
}
