package com.branora.bfydapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.branora.bfydapp.R;

/**
 * Base of the app's dialogs. init() and then onCreate() run inside the constructor, so the views
 * exist as soon as the dialog is built and can be set up before show(). willShow() runs on every
 * show(), just before the window appears.
 */
public class MDialog extends Dialog {

    protected Context ctx;

    public MDialog(Context context) {
        this(context, R.style.MDialog);
    }

    public MDialog(Context context, int themeResId) {
        super(context, themeResId);
        ctx = context;
        init();
        onCreate();
    }

    /**
     * Window setup; runs before onCreate, so before any setContentView.
     */
    public void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void onCreate() {
    }

    public void willShow() {
    }

    @Override
    public void show() {
        willShow();
        super.show();
    }

    public int getWidth() {
        return getWindow().getAttributes().width;
    }

    public void setWidth(int width) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        getWindow().setAttributes(params);
    }

    public int getHeight() {
        return getWindow().getAttributes().height;
    }

    public void setHeight(int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = height;
        getWindow().setAttributes(params);
    }

    public int getGravity() {
        return getWindow().getAttributes().gravity;
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }
}
