/*
 * Draws a count badge: a filled shape, a circle for one character and a rounded rectangle for
 * longer text, with the text centred on it. onMeasure sizes the view from a padding chosen by text
 * length plus the text's bounds, and caches those bounds in rect. onDraw reuses the measured
 * width, height and rect, so it relies on a measure pass having run since the text last changed.
 */
package com.branora.bfydapp.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class BodgeView(context: Context,attrs: AttributeSet?) :View(context,attrs) {
    internal  var text = "0"
    internal  var rect: Rect? = null
    internal  var paint = Paint()
    internal  var width = 0
    internal  var height = 0

    init {
        paint.style = Paint.Style.FILL
        paint.color=Color.WHITE
        paint.textSize=sp(14f).toFloat()
        paint.textAlign = Paint.Align.CENTER
        paint.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Two characters get 8dp of padding, and one or zero get 11dp. Longer text is replaced by
        // "99+" here, so "100" or "abc" both display as "99+".
        if (text.length == 2) {
            width = dp(8f)
            height = dp(8f)
        } else if (text.length > 2) {
            text = "99+"
            width = dp(8f)
            height = dp(8f)
        } else {
            width = dp(11f)
            height = dp(11f)
        }
        rect = getTextRect(text, paint)
        // Example: text "5" with 10×14 pixel bounds at density 3 gives 33+10 by 33+14, that is
        // 43×47.
        width += rect!!.width()
        height += rect!!.height()
        setMeasuredDimension(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // "0" and empty text draw nothing, though the view still occupies its measured size.
        if ("0" == text || TextUtils.isEmpty(text)) {
            return
        } else {
            val rectF = RectF()
            rectF.set(0f,0f,width.toFloat(),height.toFloat())
            // The paint colour switches to red for the shape and back to white for the text, so it
            // is white between draws.
            paint.color = Color.RED
            if (text.length >= 2) {
                canvas.drawRoundRect(rectF, dp((width/5).toFloat()).toFloat(), dp((height/4).toFloat()).toFloat(), paint)
            } else {
                canvas.drawCircle((width/2).toFloat(), (height/2).toFloat(),(width/2).toFloat(),paint)
            }
            paint.color = Color.WHITE
            // A baseline at mid-height plus half the cached text height centres the glyphs
            // vertically.
            canvas.drawText(text, (width/2).toFloat(), (height/2+rect!!.height()/2).toFloat(), paint)
        }
    }

    private fun getTextRect(text: String, paint: Paint): Rect {
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        return rect
    }

    fun dp(dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
            .toInt()
    }

    fun sp(sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
            .toInt()
    }

    public fun setText(text: String) {
        this.text = text
        // requestLayout is needed because the size and the "99+" substitution are computed in
        // onMeasure.
        requestLayout()
        invalidate()
    }

    public fun setTextSize(size: Float) {
        // Only redraws. The changed text bounds reach the size at the next measure pass.
        paint.textSize=sp(size).toFloat()
        invalidate()
    }

}
