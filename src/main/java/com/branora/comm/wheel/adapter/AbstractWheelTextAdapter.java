package com.branora.comm.wheel.adapter;

import android.content.Context;
import android.util.TypedValue;

/**
 * Base of the text adapters: holds the context and the default text size (18sp), which a subclass
 * may override.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected final Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getTextSize() {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
	}
}
