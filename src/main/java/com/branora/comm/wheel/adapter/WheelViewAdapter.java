package com.branora.comm.wheel.adapter;

/**
 * The items a WheelView shows, as text.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	CharSequence getItemText(int index);

	/** Text size in pixels. */
	int getTextSize();
}
