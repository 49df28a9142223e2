/*
 * Plain toolbar that inflates the toolbar layout into itself and hands out its left, title and
 * right views through accessor methods, with helpers to set the title and turn the left side into
 * a back button.
 */
package com.branora.bfydapp.widget

import android.app.Activity
import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.branora.bfydapp.R
import kotterknife.bindView

class MyToolbar : Toolbar {

    /**
     * Bindings are looked up by id on first access, so they only resolve after init has inflated
     * the layout.
     */
    internal val mLeftImg by bindView<ImageView>(R.id.toolbar_left_img)
    internal val mLeftText by bindView<TextView>(R.id.toolbar_left_text)
    internal val mLeftContainer by bindView<LinearLayout>(R.id.toolbar_left_container)
    internal val mTitleText by bindView<TextView>(R.id.toolbar_title_text)
    internal val mRightImg by bindView<ImageView>(R.id.toolbar_right_img)
    internal val mRightText by bindView<TextView>(R.id.toolbar_right_text)
    internal val mRightContainer by bindView<LinearLayout>(R.id.toolbar_right_container)


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The one- and two-argument constructors both end here, so every instance inflates its layout
     * once.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.toolbar, this)

    }

    fun leftImg(): ImageView {
        return mLeftImg

    }

    fun leftText(): TextView {
        return mLeftText
    }

    fun left(): LinearLayout {
        return mLeftContainer
    }

    fun titleText(): TextView {
        return mTitleText
    }

    fun rightImg(): ImageView {
        return mRightImg
    }

    fun rightText(): TextView {
        return mRightText
    }

    fun right(): LinearLayout {
        return mRightContainer
    }

    /**
     * Tapping the left container calls onBackPressed on the context, which must be an Activity or
     * the cast throws.
     */
    fun setBack() {
        mLeftImg.setImageResource(R.drawable.back_selector)
        mLeftText.text = "返回"
        mLeftContainer.setOnClickListener {
            (context as Activity).onBackPressed()
        }
    }

    fun setTitleText(@StringRes resId: Int) {
        mTitleText.setText(resId)
    }

    fun setTitleText(text: String) {
        mTitleText.text = text
    }
}
