package com.branora.comm.wheel.adapter;

import android.content.Context;

/**
 * Shows the numbers min..max, item 0 being min, each written with the format if one is given
 * (e.g. "%02d").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		super(context);
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		int value = min + index;
		return format == null ? Integer.toString(value) : String.format(format, value);
	}
}
