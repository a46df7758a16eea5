package com.zaltevio.face.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The count-down ring of the face-action hints (ActionHintView, InstructionView): start(ms) draws
 * a full ring that empties clockwise over that time; stop() freezes it; destory() clears it for
 * good.
 */
public class CircularCountDownProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private long startedAt;
	private long duration;
	private float leftFraction;
	private boolean running;

	public CircularCountDownProgressBar(Context context) {
		super(context);
	}

	public CircularCountDownProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(long millis) {
		duration = millis;
		startedAt = SystemClock.uptimeMillis();
		leftFraction = 1f;
		running = millis > 0;
		invalidate();
	}

	public void stop() {
		running = false;
	}

	public void destory() {
		running = false;
		leftFraction = 0f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (running) {
			leftFraction = Math.max(0f, 1f - (SystemClock.uptimeMillis() - startedAt) / (float) duration);
			running = leftFraction > 0f;
		}
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xFF1E88E5);
		bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		canvas.drawArc(bounds, -90f, 360f * leftFraction, false, paint);
		if (running) {
			postInvalidateOnAnimation();
		}
	}
}
