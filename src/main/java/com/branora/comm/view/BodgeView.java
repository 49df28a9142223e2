/*
 * Draws a badge of white centered text on red: a circle for one character, a rounded rectangle for
 * longer text, and nothing when the text is empty. The XML constructor reads the text and size
 * before init builds the paints, so the size takes effect. onMeasure sizes the view from the text
 * bounds, and setText triggers both a new layout and a redraw.
 */
package com.branora.comm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.branora.comm.R;

public class BodgeView extends View {

	private int textSize = 20;
	private String text = "";
	Paint bgPaint;
	Paint textPaint;
	private int width;
	private int height;
	private Rect rect;

	public BodgeView(Context context) {
		super(context);
		init();
	}

	public BodgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BodgeView);
		if (array.hasValue(R.styleable.BodgeView_android_textSize)) {
			this.textSize = array.getDimensionPixelSize(R.styleable.BodgeView_android_textSize,
					this.textSize);
		}
		if (array.hasValue(R.styleable.BodgeView_android_text)) {
			this.text = array.getString(R.styleable.BodgeView_android_text);
		}
		init();
	}

	private void init() {

		bgPaint = new Paint();
		bgPaint.setColor(Color.RED);
		bgPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measure();
		setMeasuredDimension(width, height);
	}

	public Rect getFontBounds() {
		Rect rect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}

	// Size follows the text bounds plus padding; a single character gets a square (circle) badge
	private void measure() {
		if (getLength() == 0) {
			width = 0;
			height = 0;
		} else {
			rect = getFontBounds();
			// Adds 12 px in total, 6 per side; e.g. bounds of 9x14 become 21x26, and a single
			// character is then squared to 26x26 so the circle fits.
			width = rect.width() + 12;
			height = rect.height() + 12;
			if (getLength() == 1) {
				width = height = Math.max(width, height);
			}
		}
	}

	protected void onDraw(Canvas canvas) {
		if (getLength() == 0) {
			canvas.drawColor(Color.TRANSPARENT);
			return;
		}
		if (getLength() == 1) {
			canvas.drawCircle(width / 2, height / 2, width / 2, bgPaint);
		} else {
			RectF bounds = new RectF(0, 0, width, height);
			canvas.drawRoundRect(bounds, 20, 20, bgPaint);
		}
		// The baseline is moved down by half the text height so the glyphs sit near the vertical
		// center; rect comes from the last measure pass.
		canvas.drawText(text, width / 2, height / 2 + rect.height() / 2, textPaint);
	}

	public String getText() {
		return text;
	}

	public int getLength() {
		return text.length();
	}

	public void setText(String text) {
		this.text = text;
		// A count of "0" is treated as empty, so the badge collapses to zero size.
		if ("0".equals(text)) {
			this.text = "";
		}
		requestLayout();
		invalidate();
	}
}
