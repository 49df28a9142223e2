/*
 * Draws a rounded horizontal bar that compares two values: a full-width background and a coloured
 * segment whose length is a percentage of the view's width. refresh turns the two values into that
 * percentage plus a mode (left ahead, right ahead or tie), then starts a two-second animation on
 * "victory". setVictory stores a percentage and invalidates. onMeasure sets the background
 * rectangle and the pixels per percent. onDraw then places the segment at the left or right edge
 * according to mode and writes a label near the segment's inner end.
 */
package com.branora.bfydapp.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.branora.comm.util.AnimationUtil
import com.branora.comm.util.Density
import org.xutils.common.util.DensityUtil

class VictoryView@JvmOverloads constructor( context: Context,attrs: AttributeSet?=null):View(context,attrs) {
    private var labelPaint: Paint? = null
    private var victoryPaint: Paint? = null
    internal var victoryRectF: RectF? = null
    internal var bgRectF: RectF? = null
    private var bgPaint: Paint? = null
    internal var height = 0f
    internal var width = 0f
    /**
     * Pixels per percentage point, width / 100. A 400 px wide view gives 4, so a victory of 75
     * spans 300 px.
     */
    internal var percent = 0f
    /**
     * Corner radius used for both rectangles and as the label's inset, set to 15 dp in init.
     */
    internal var radius = 0
    internal var fontSize = 0f
    internal val LEFT = 1
    internal val RIGHT = 2
    internal val PING = 3
    var label = "领先"
    internal var victory = 0f //胜利百分比
    /**
     * Picks the edge the segment grows from, and starts as a tie.
     */
    internal var mode: Int = PING


    private fun init() {
        fontSize = DensityUtil.dip2px(14f).toFloat()
        labelPaint = Paint()
        labelPaint?.textSize = fontSize
        labelPaint?.color = Color.WHITE
        labelPaint?.isAntiAlias = true

        victoryPaint = Paint()
        victoryPaint?.color = (0xFFCD6600).toInt()
        victoryPaint?.isAntiAlias = true

        bgPaint = Paint()
        bgPaint?.color = (0xEE4A708B).toInt()
        bgPaint?.isAntiAlias = true

        radius = Density.dp2px(getContext().applicationContext, 15f)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        width = measuredWidth.toFloat()
        height = measuredHeight.toFloat()
        bgRectF = RectF(0f, 0f, width, height)
        percent = width / 100
        // Only the top and bottom of this rectangle last; onDraw rewrites left and right on every
        // draw from mode and victory.
        victoryRectF = RectF(0f, 0f, victory, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect(bgRectF!!, radius.toFloat(), radius.toFloat(), bgPaint!!)
        if (mode == LEFT) {
            victoryRectF?.left = 0f
            victoryRectF?.right = percent * victory
            //绘制左边
            drawLeft(canvas)
        } else if (mode == RIGHT) {
            // A right-ahead segment is anchored at the right edge, so raising victory moves its
            // left side leftwards.
            victoryRectF?.left = width - percent * victory
            victoryRectF?.right = width
            drawRight(canvas)
        } else {
            victoryRectF?.left = 0f
            victoryRectF?.right = percent * victory
            drawPing(canvas)
        }

    }

    private fun getFontWidth(): Float{
        return  getFontSize().width().toFloat()
    }

    private fun fontHeight(): Int {
        val fontMetrics = labelPaint?.fontMetrics
        return (fontMetrics!!.bottom - fontMetrics.top).toInt()
    }

    private fun getFontHeight(): Float {
        return getFontSize().height().toFloat()
    }

    private fun getFontSize(): Rect {
        val rect = Rect()
        labelPaint!!.getTextBounds(label, 0, label.length, rect)
        return rect
    }

    /**
     * Victory is the larger side's share of the total on a 0–100 scale. For example, left 30 and
     * right 10 give 30 / 40 * 100 = 75 in LEFT mode. Equal inputs, including both zero, skip both
     * divisions and become a 50 tie.
     */
    fun refresh(left: Float, right: Float) {
        if (left > right) {
            victory = left / (right + left) * 100
            mode = LEFT
        } else if (left < right) {
            mode = RIGHT
            victory = right / (left + right) * 100
        } else {
            victory = 50f
            mode = PING
        }
        AnimationUtil.animation(victory, "victory", 2000, this).start()
    }

    private fun drawPing(canvas: Canvas) {
        canvas.drawRoundRect(victoryRectF!!, radius.toFloat(), radius.toFloat(), victoryPaint!!)
        // The label is placed from the segment's right end: for a right end of 300, radius 40 and
        // text width 56, textX = 300 - 28 - 40 - 20 = 212.
        val textX = (victoryRectF!!.right - getFontWidth() / 2 - radius- radius / 2)
        // The baseline is the vertical middle plus half the label's bounds height, which centres
        // the text vertically in the bar.
        val textY = (height  / 2 + getFontHeight() / 2)
        canvas.drawText("平局", textX, textY, labelPaint!!)
    }

    private fun drawLeft(canvas: Canvas) {
        canvas.drawRoundRect(victoryRectF!!, radius.toFloat(), radius.toFloat(), victoryPaint!!)

        val textX = (victoryRectF!!.right - getFontWidth() / 2 -radius - radius / 2)
        val textY = (height  / 2 + getFontHeight() / 2)
        canvas.drawText(label, textX, textY, labelPaint!!)
    }

    private fun drawRight(canvas: Canvas) {
        canvas.drawRoundRect(victoryRectF!!, radius.toFloat(), radius.toFloat(), victoryPaint!!)
        // Mirrors drawLeft from the other side: the text starts one radius plus half its width
        // inside the segment's left end.
        val textX = (victoryRectF!!.left + radius + getFontWidth() / 2)
        val textY = (height  / 2 + getFontHeight() / 2)
        canvas.drawText(label, textX, textY, labelPaint!!)
    }

    /**
     * onDraw multiplies this value by percent, so it is read as a 0–100 percentage of the width;
     * each call redraws the bar at that length.
     */
    fun setVictory(victory: Float) {
        this.victory = victory
        invalidate()
    }

    init {
        init()

    }

}
