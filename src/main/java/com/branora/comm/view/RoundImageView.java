package com.branora.comm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image clipped to a circle (type 0, the default) or to a rounded rectangle with corner radius
 * roundRadius in pixels (type 1). The clip works for any drawable, Picasso's included.
 */
public class RoundImageView extends ImageView {

	private int type = 0;
	private float roundRadius = 10;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public void setRoundRadius(float roundRadius) {
		this.roundRadius = roundRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		if (type == 1) {
			path.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
		} else {
			path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2,
					Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
