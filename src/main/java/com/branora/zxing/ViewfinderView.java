/*
 * Lays a dark mask, a thin white border and green corner marks around a centred square, then draws
 * a green scan line inside it and the tips text below it. The square is worked out again from the
 * view's size on every draw. Each draw schedules the next one after ANIMATION_DELAY for the frame
 * area only, so the line keeps moving while the view is shown. lineTop is the only value carried
 * from one draw to the next.
 */
package com.branora.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Laid over the camera preview: a dark mask around a square frame, its corners, a scan line
 * moving down the frame, and the tips text under it.
 */
public class ViewfinderView extends View {

	/**
	 * Milliseconds between redraws of the scan line.
	 */
	private static final long ANIMATION_DELAY = 20L;

	/**
	 * A single paint serves every shape and the text, so each block sets its own colour first.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private String tips = "";
	/**
	 * Starts at 0, so on the first draw it lies above the frame and is moved to frame.top.
	 */
	private int lineTop;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(dp(14));
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// A centred square, 5/8 of the shorter side.
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);

		// An alpha of 0x99 (153 of 255) darkens the area outside the frame. The four rectangles
		// (above, left, right, below) cover it without overlapping the frame.
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(Color.WHITE);
		int stroke = dp(1);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + stroke, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + stroke, frame.bottom, paint);
		canvas.drawRect(frame.right - stroke, frame.top, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - stroke, frame.right, frame.bottom, paint);

		paint.setColor(Color.GREEN);
		// Each corner mark is two bars, corner long and thick wide, meeting at the frame's corner.
		int corner = dp(16);
		int thick = dp(4);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		// The scan line runs from top to bottom and starts over.
		if (lineTop < frame.top || lineTop >= frame.bottom - stroke * 2) {
			lineTop = frame.top;
		} else {
			// For example, a 600-pixel-wide view at density 2 gives a 375-pixel frame and a
			// 6-pixel step, so the line reaches the bottom and restarts after about 63 draws.
			lineTop += dp(3);
		}
		// The inset by thick keeps the line between the inner edges of the corner marks, and it is
		// drawn in the green still set on the paint.
		canvas.drawRect(frame.left + thick, lineTop, frame.right - thick, lineTop + stroke * 2, paint);

		if (tips != null && tips.length() > 0) {
			paint.setColor(Color.WHITE);
			// The paint's CENTER alignment centres the text on the view's middle, with its
			// baseline 32dp below the frame.
			canvas.drawText(tips, width / 2f, frame.bottom + dp(32), paint);
		}

		// Only the frame is invalidated, so the mask and tips are not repainted on animation
		// ticks. setTips invalidates the whole view instead.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Converts dp to pixels for the current density and truncates. For example, 3dp at density
	 * 2.75 gives 8.
	 */
	private int dp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
