/*
 * Draws the ring in onDraw from the stored progress, and setProgress triggers the redraw. The ring
 * is sized to the shorter side and anchored at the top-left corner.
 */
package com.welleno.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey ring with a green arc from the top, clockwise, over progress percent of it.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// Stroke width of 4 dp in px.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	/** 0 to 100. */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by half the stroke keeps the stroke's outer edge inside the view.
		float inset = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set(inset, inset, size - inset, size - inset);
		paint.setColor(Color.parseColor("#e5e5e5"));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.parseColor("#14ba8a"));
		// Start angle -90 is the top. Progress 25 sweeps 25 * 360 / 100 = 90 degrees, a quarter
		// ring, and dividing by 100f keeps fractional sweeps.
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
	}
}
