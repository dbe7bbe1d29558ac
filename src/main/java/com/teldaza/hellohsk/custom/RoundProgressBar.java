/*
 * Draws, in this order, a filled disc, a full ring in the track colour, an arc in the progress
 * colour starting at twelve o'clock, and a centred text that defaults to the percentage. Each
 * setter stores its value and asks for a redraw. setProgress is synchronized and uses
 * postInvalidate, so it may be called from a worker thread.
 */
package com.teldaza.hellohsk.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the progress (0-100), with a text in its middle. */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor = Color.LTGRAY;
	private int roundProgressColor = Color.rgb(0x15, 0x81, 0xC6);
	private int roundBackgroundColor = Color.TRANSPARENT;
	private float roundWidth = 6;
	private int textSize = 24;
	private String text;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0-100: 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setTextSize(int px) {
		textSize = px;
		invalidate();
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
		invalidate();
	}

	public void setRoundColor(int color) {
		roundColor = color;
		invalidate();
	}

	public void setRoundProgressColor(int color) {
		roundProgressColor = color;
		invalidate();
	}

	public void setRoundBackgroundColor(int color) {
		roundBackgroundColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the stroke is taken off so the ring stays inside the view; a 100×80 view with width
		// 6 gives min(50, 40) - 3 = 37.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(roundBackgroundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(roundProgressColor);
		// -90 degrees is the top; progress 25 sweeps 90 degrees, a quarter turn clockwise.
		canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, 360 * progress / 100f, false,
				paint);
		// Back to fill with no stroke so the text is drawn solid; it keeps the progress colour
		// still set on the paint.
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// Moving the baseline a third of the text size below the centre sets the text roughly
		// centred vertically.
		canvas.drawText(text != null ? text : progress + "%", cx, cy + textSize / 3f, paint);
	}
}
