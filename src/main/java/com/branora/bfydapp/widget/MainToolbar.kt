/*
 * Custom toolbar that inflates the index_toolbar layout into itself and adds a two-segment switch
 * between the hand-model and app-model labels. The constructor chain inflates the layout. Then
 * onFinishInflate wires both labels to onClick and selects the app segment. onClick filters taps
 * and calls select, which moves current and restyles both labels. A tap on the hand segment
 * reports to onSegmentListener before restyling, while a return to the app segment restyles
 * without notifying it.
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
import com.branora.util.getColors
import kotterknife.bindView

class MainToolbar : Toolbar {

    val mLeftImg by bindView<ImageView>(R.id.toolbar_left_img)
    val mLeftText by bindView<TextView>(R.id.toolbar_left_text)
    val mLeft by bindView<LinearLayout>(R.id.toolbar_left_container)
    val mTitleText by bindView<TextView>(R.id.toolbar_title_text)
    val mRightText by bindView<TextView>(R.id.toolbar_right_text)
    val mRight by bindView<LinearLayout>(R.id.toolbar_right_container)
    val mRightImg by bindView<ImageView>(R.id.toolbar_right_img)
    val mTxtHandModel by bindView<TextView>(R.id.txt_hand_model)
    val mTxtAppModel by bindView<TextView>(R.id.txt_app_model)
    /**
     * Label of the selected segment; onClick compares against it to drop repeat taps on the same
     * segment.
     */
    internal var current: View? = null
    /**
     * Only invoked from onClick, always with true, when the hand segment becomes selected; it must
     * be set by then or the !! call throws.
     */
    var onSegmentListener: ((isDevice: Boolean, childView: View) -> Unit)? = null
    /**
     * Starts false, but the constructor body sets it true afterwards, so segment taps work unless
     * a caller turns it off later.
     */
    var isSelectClickable = false


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
        isSelectClickable = true
    }

    private fun init() {
        View.inflate(context, R.layout.index_toolbar, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mTxtAppModel.setOnClickListener { onClick(mTxtAppModel) }
        mTxtHandModel.setOnClickListener { onClick(mTxtHandModel) }

        select(false)

    }

    /**
     * Requires the toolbar's context to be an Activity; any other context makes the cast throw
     * when the left container is tapped.
     */
    fun setBack() {
        mLeftImg.setImageResource(R.drawable.back_selector)
        mLeftText.text = "返回"
        // Inside the class mLeft resolves to View's own int field of that name, so look the view up.
        findViewById<View>(R.id.toolbar_left_container).setOnClickListener {
            (context as Activity).onBackPressed()
        }
    }

    fun setTitleText(@StringRes resId: Int) {
        mTitleText.setText(resId)
    }

    fun setTitleText(text: String) {
        mTitleText.text = text
    }


    fun onClick(view: View) {
        if (isSelectClickable && view != current) {
            when (view.id) {
                R.id.txt_hand_model -> {
                    if (current != mTxtHandModel)
                        onSegmentListener!!(true, view)
                    select(true)
                }
                R.id.txt_app_model -> select(false)
            }
        }
    }

    fun select(device: Boolean) {
        if (device) {
            current = mTxtHandModel

            // Disables the selected hand label's own taps; only select(false) puts its listener
            // back.
            mTxtHandModel.setOnClickListener {}


            // Color 0 is fully transparent, clearing the other label's highlight.
            mTxtAppModel.setBackgroundColor(0)
            mTxtHandModel.setBackgroundResource(R.drawable.toolbar_select_bg)
            mTxtHandModel.setTextColor(getColors(R.color.theme))
            mTxtAppModel.setTextColor(getColors(R.color.white))

        } else {
            current = mTxtAppModel
            mTxtAppModel.setBackgroundResource(R.drawable.toolbar_unselect_bg)
            mTxtHandModel.setBackgroundColor(0)
            mTxtAppModel.setTextColor(getColors(R.color.theme))
            mTxtHandModel.setTextColor(getColors(R.color.white))
            mTxtAppModel.setOnClickListener { onClick(mTxtAppModel) }
            mTxtHandModel.setOnClickListener { onClick(mTxtHandModel) }
        }
    }

    fun isShowSelect(show: Boolean) {
        findViewById<View>(R.id.select_view).visibility = if (show) View.VISIBLE else View.GONE
        mTitleText.visibility = if (show) View.GONE else View.VISIBLE
    }

}
