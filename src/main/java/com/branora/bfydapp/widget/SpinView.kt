package com.branora.bfydapp.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The loading dialog's spinner; it turns by itself while shown.
 */
class SpinView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    init {
        isIndeterminate = true
    }
}
