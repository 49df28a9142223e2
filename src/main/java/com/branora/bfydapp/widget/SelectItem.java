package com.branora.bfydapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One section switch of the main screen (motion, sleep, heart); only one is open at a time, the
 * caller closes the one before. It sits on the section's colour, so the open one is lit up.
 */
public class SelectItem extends TextView {

    private boolean open;

    public SelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpen(false);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
        setAlpha(open ? 1f : 0.5f);
        setBackgroundColor(open ? 0x33FFFFFF : 0);
    }
}
