/*
 * Draws a horizontal battery indicator: a filled rounded background, a stroked body with a small
 * terminal on the right, an inner track, a fill bar whose length follows progress, and the
 * percentage as text near the left. onMeasure derives every rectangle from the measured size and
 * borderWidth. onDraw only reads them, apart from the fill bar's right edge, which it recomputes
 * from progress on each draw. setProgress stores the value and triggers a redraw.
 */
package com.branora.bfydapp.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.properties.Delegates

class BatteryIcon(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {
    /**
     * All five rectangles are set in onMeasure. Reading one before the first measure pass throws,
     * so onDraw depends on measuring having run first.
     */
    internal var bgRect: RectF by Delegates.notNull()
    internal var borderRect: RectF by Delegates.notNull()
    internal var headRect: RectF by Delegates.notNull()
    internal var batteryRect: RectF by Delegates.notNull()
    internal var batteryBgRect: RectF by Delegates.notNull()
    /**
     * Used directly as a multiplier of one percent of the track width. setProgress is its only
     * writer.
     */
    private var progress: Int = 100
    private var paint: Paint = Paint()
    /**
     * Border stroke width in pixels. It also sets every inset, the corner radii and the terminal's
     * width.
     */
    private val borderWidth: Int = dip(3.0f)



    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        bgRect = RectF(0.0f, 0.0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        // Example with borderWidth 9 and a 300×120 view: body (9,9,282,111), terminal
        // (282,40,291,80), track (18,18,273,102). The body stops 2×borderWidth short of the right
        // edge to leave room for the terminal.
        borderRect = RectF(
            bgRect.left + borderWidth,
            bgRect.top + borderWidth,
            bgRect.right - (borderWidth * 2).toFloat(),
            bgRect.bottom - borderWidth
        )
        headRect = RectF(
            bgRect.right - (borderWidth * 2).toFloat(),
            bgRect.height() / 3,
            bgRect.right - borderWidth.toFloat(),
            bgRect.bottom - bgRect.height() / 3
        )

        batteryBgRect = RectF(
            borderRect.left + (borderWidth),
            borderRect.top + (borderWidth),
            borderRect.right - (borderWidth),
            borderRect.bottom - (borderWidth)
        )
        // The right edge starts at borderRect.left as a placeholder. onDraw overwrites it with the
        // progress length before drawing.
        batteryRect = RectF(
            borderRect.left + (borderWidth),
            borderRect.top + (borderWidth),
            borderRect.left,
            borderRect.bottom - (borderWidth)

        )
    }

    override fun onDraw(canvas: Canvas) {
        // A fresh Paint per element keeps the stroke style and width from leaking into later
        // fills.
        paint = Paint()
        paint.color = -0x1
        paint.isAntiAlias = true
        canvas.drawRoundRect(bgRect, borderWidth.toFloat(), borderWidth.toFloat(), paint)

        paint = Paint()
        paint.isAntiAlias = true
        paint.color = 0xFF66CC33.toInt()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth.toFloat()
        canvas.drawRoundRect(borderRect, borderWidth.toFloat(), borderWidth.toFloat(), paint)

        paint.color = 0xFF66CC33.toInt()
        canvas.drawRoundRect(headRect, borderWidth.toFloat(), borderWidth.toFloat(), paint)


        paint = Paint()
        paint.color = 0xFFD6D6D6.toInt()
        paint.isAntiAlias = true
        canvas.drawRect(batteryBgRect, paint)
        paint.color = 0xFF66CC33.toInt()
        // Fill length is one percent of the track width times progress: a 255-pixel track at 40
        // gives 102 pixels.
        batteryRect.right = batteryRect.left + percent(batteryBgRect.width()) * progress
        canvas.drawRect(batteryRect, paint)

        // fontWidth and fontHeight measure with paint, so they must be read after this Paint gets
        // its text size.
        paint = Paint()
        paint.isAntiAlias = true
        paint.color = -0x1
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = sp(16.0f).toFloat()
        // Centre alignment plus half the text width puts the text's left edge at 4×borderWidth.
        // Adding half the text height to mid-height places the baseline so the glyphs sit roughly
        // centred.
        canvas.drawText(
            "$progress%",
            (borderWidth * 4 + fontWidth / 2).toFloat(),
            bgRect.height() / 2 + fontHeight / 2,
            paint
        )

    }

    fun percent(width: Float): Float {
        return width * 0.01f
    }

    fun sp(sp: Float): Int {
        // Converts with the display metrics and truncates toward zero, as dip does.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            context.resources.displayMetrics
        ).toInt()
    }


    fun dip(dip: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            context.resources.displayMetrics
        ).toInt()
    }

    val fontHeight: Int
        get() {
            val rect = Rect()
            // getTextBounds gives the tight box around the glyphs, not their advance width.
            paint.getTextBounds(
                "$progress%",
                0,
                ("$progress%").length,
                rect
            )
            return rect.height()
        }

    val fontWidth: Int
        get() {
            val rect = Rect()
            paint.getTextBounds(
                "$progress%",
                0,
                ("$progress%").length,
                rect
            )
            return rect.width()
        }

    /**
     * 设置百分比
     */
    public fun setProgress(progress: Int) {
        // Only invalidates, since the view's size does not depend on progress.
        this.progress = progress
        invalidate()
    }
}
