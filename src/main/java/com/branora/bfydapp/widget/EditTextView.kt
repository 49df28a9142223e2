/*
 * Extends an edit text with an optional right-hand icon whose behaviour depends on a mode read
 * from layout attributes. In password mode an eye icon toggles masking, and in clear mode a delete
 * icon empties the field. Text changes and focus changes both route to update, which picks the
 * icon and the transformation from mode, focus and showToggle. onTouchEvent flips showToggle on
 * taps in the icon area and calls update again.
 */
package com.branora.bfydapp.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.branora.bfydapp.R
import com.branora.comm.util.Density

/**
 * describe :EditTextView控件
 */
class EditTextView : AppCompatEditText {

    private var NONE_MODE = 0
    private val PASSWORD_MODE = 1
    private val CLEAR_MODE = 2
    private var showToggle = false
    /**
     * This default survives only through the one-argument constructor, which loads no icons. In
     * that case no icon appears and touches are not intercepted.
     */
    private var mode = CLEAR_MODE
    private var imgNormal: Drawable? = null
    private var imgSelect: Drawable? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.EditTextView)
        // Reads the first attribute of the EditTextView styleable. Without it the mode is
        // NONE_MODE, and update then changes nothing.
        mode = a.getInt(0, NONE_MODE)
        if (mode == PASSWORD_MODE) {
            imgNormal = ActivityCompat.getDrawable(context, R.drawable.ico_eye2)
            imgSelect = ActivityCompat.getDrawable(context, R.drawable.ico_eye)
        } else if (mode == CLEAR_MODE) {
            imgSelect = ActivityCompat.getDrawable(context, R.drawable.ico_del2)
            imgNormal = ColorDrawable(0x00FFFFFF)
        }

        a.recycle()
        init()
    }

    fun getString(): String {
        return super.getText().toString()
    }

    private fun init() {
        addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                update()
            }

        })
        // Assigning the property installs the single focus listener. A later
        // setOnFocusChangeListener call replaces it and stops focus-driven updates.
        onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                update()
            }
        }
        // Starts with no icon. The first focus or text change sets one.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    public fun update() {
        if (mode == PASSWORD_MODE) {
            if (isFocused) {
                if (showToggle) {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, imgSelect, null)
                    transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    transformationMethod = PasswordTransformationMethod.getInstance()
                    setCompoundDrawablesWithIntrinsicBounds(null, null, imgNormal, null)
                }
            } else {
                // Losing focus resets the toggle, so the password is masked again when focus
                // returns.
                showToggle = false
                transformationMethod = PasswordTransformationMethod.getInstance()
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

        } else if (mode == CLEAR_MODE) {
            if (isFocused) {
                // The clear icon shows whenever the field is focused, even when it is empty.
                setCompoundDrawablesWithIntrinsicBounds(null, null, imgSelect, null)
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (imgSelect != null && event.action == MotionEvent.ACTION_UP) {
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            val rect = Rect()
            getGlobalVisibleRect(rect)
            // The hit area is the rightmost Density.dp2px(40) pixels of the global visible
            // rectangle, compared with the raw event coordinates.
            rect.left = rect.right - Density.dp2px(context,40f)
            if (rect.contains(x, y)) {
                if (mode == CLEAR_MODE) {
                    // Clearing fires afterTextChanged, which already runs update before the call
                    // below.
                    setText("")
                }

                showToggle = !showToggle
                update()

            }
        }
        // The event still goes to the superclass, so cursor placement and focus handling happen
        // for icon taps too.
        return super.onTouchEvent(event)
    }

}
