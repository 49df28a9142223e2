/*
 * Static shortcuts that build and immediately show a platform toast from a string or a string
 * resource; the two-argument forms use LENGTH_LONG.
 */
package com.branora.comm.util;

import android.content.Context;

public class Toast {

	/**
	 * These values match the platform's short and long toast durations, so they pass straight
	 * through.
	 */
	public static final int LENGTH_SHORT = 0;

	public static final int LENGTH_LONG = 1;
	
	public static void toast(Context context, String text, int duration){
		android.widget.Toast.makeText(context, text, duration).show();
	}
	
	public static void toast(Context context, int resId, int duration){
		android.widget.Toast.makeText(context, resId, duration).show();
	}
	
	public static void toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, LENGTH_LONG).show();
	}

	public static void toast(Context context, int resId) {
		android.widget.Toast.makeText(context, resId, LENGTH_LONG).show();
	}

}
