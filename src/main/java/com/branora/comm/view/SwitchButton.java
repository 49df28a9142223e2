package com.branora.comm.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a track, green when on and grey when off, with a white knob. A tap flips it
 * and tells the listener; setOn changes it without telling anyone.
 */
public class SwitchButton extends View {

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}

	private boolean checked;
	/** Knob position, 0 at the off end and 1 at the on end. */
	private float position;
	private ValueAnimator animator;
	private OnSwitchStateChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public boolean isOn() {
		return checked;
	}

	public void setOn(boolean on) {
		setOn(on, false);
	}

	public void setOn(boolean on, boolean animate) {
		checked = on;
		if (animator != null) {
			animator.cancel();
		}
		if (animate) {
			animator = ValueAnimator.ofFloat(position, on ? 1 : 0);
			animator.setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					position = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			position = on ? 1 : 0;
			invalidate();
		}
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	/** A tap (the view is clickable) comes here. */
	@Override
	public boolean performClick() {
		setOn(!checked, true);
		if (listener != null) {
			listener.onSwitchStateChange(checked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		rect.set(0, 0, w, h);
		paint.setColor(checked ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		float knob = h / 2 - h / 15;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(h / 2 + position * (w - h), h / 2, knob, paint);
	}
}
