/*
 * Draws a horizontally scrollable line chart in which each data point occupies one fixed-width
 * column and a white tooltip marks the selected point. onMeasure lays out the chart rectangle.
 * onDraw then recomputes the y scale from the points on screen, draws the points and their
 * connecting lines, hides the overflow on both sides, and paints the grid over it. Touch moves
 * every point's x directly, with damping, and releasing the finger snaps the chart back inside its
 * bounds. Dragging well past the oldest point calls OnLoadListener, which prepends older data
 * through builder and must call complete before another load can fire.
 */
package com.branora.bfydapp.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * 可左右滑动的折线图控件
 */

class ChartsView : View {

    /**
     * Used for the view background, the side masks and the tooltip text, so the tooltip text
     * always shows in the background colour on the white bubble.
     */
    internal var bgColor = Color.parseColor("#66cc33")
    internal var paint = Paint()
    internal var toastPaint: Paint
    internal var bgPaint: Paint

    internal var xData: Data
    internal var yData: Data
    internal var content: Content

    /**
     * Ordered from oldest to newest, left to right; builder always inserts at index 0, so appended
     * data appears on the left.
     */
    internal var points: MutableList<Point>
    /**
     * Scratch slot shared by most methods, so any call such as firstVisible overwrites whatever a
     * caller had stored here.
     */
    internal var tempPoint: Point? = null

    /**
     * Last touch position; ACTION_MOVE updates x after every event, so each move is measured
     * against the previous event and not against the initial press.
     */
    internal var x: Float = 0.toFloat()
    internal var y: Float = 0.toFloat()

    private var upTime: Long = 0
    private var downTime: Long = 0
    internal var isClick = false

    var selectIndex = 0
        internal set

    var itemClickListener: OnItemClickListener? = null

    internal var overOffset = 0f
    /**
     * Stays true from the moment onLoad fires until complete is called, which blocks repeated
     * loads while a request is running.
     */
    internal var isLoad = false
    internal var onLoadListener: OnLoadListener? = null
    internal var yString: Array<String?>? = null
    internal var yUnit: String? = null

    /**
     * For xData, avg is the pixel width of one column; for yData, drawXStr reuses avg as pixels
     * per unit of value.
     */
    inner class Data {
        internal var total: Int = 0 // 总数
        internal var visible: Int = 0 // 屏幕显示的数量
        internal var avg: Float = 0.toFloat() // 平均值
        internal var maxValue: Float = 0.toFloat() // y轴最大值
        internal var minValue: Float = 0.toFloat() // y轴最小值
    }

    inner class Content {
        internal var left: Float = 0.toFloat() // 图表距离屏幕左侧位置
        internal var top: Float = 0.toFloat() // 图表距离屏幕顶部位置
        internal var right: Float = 0.toFloat() // 图表距离屏幕右侧位置
        internal var bottom: Float = 0.toFloat() // 图表距离屏幕底部位置    
        fun getHeight(): Float {
            return bottom - top
        }

        fun getWidth(): Float {
            return right - left
        }
    }

    /**
     * x is a screen pixel position that scroll shifts directly; y is only filled in by drawXStr
     * for points near the visible range.
     */
    class Point {
        var x: Float = 0.toFloat()
        var y: Float = 0.toFloat()
        var value: Float = 0.toFloat()
        var xString: String? = null
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.textSize = sp(11f).toFloat() // 字体大小
        paint.textAlign = Paint.Align.CENTER
        toastPaint = Paint()
        toastPaint.color = bgColor
        toastPaint.textSize = sp(11f).toFloat()
        toastPaint.style = Paint.Style.FILL
        toastPaint.textAlign = Paint.Align.CENTER
        bgPaint = Paint()
        bgPaint.isAntiAlias = true
        bgPaint.color = bgColor

        xData = Data()
        yData = Data()
        content = Content()
        points = ArrayList<Point>()
        xData.visible = 7 // x轴点数
        yData.visible = 6 // 虚线条数
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        // The height is split into visible+1 bands, so with 6 grid lines and a 700px height each
        // band is 100px, the chart spans 100 to 600, and the x labels sit in the band below it.
        val height = measuredHeight / (yData.visible + 1)
        val width = measuredWidth
        val unmeasured = xData.avg == 0f
        // Width is split into visible+2 columns: one becomes the left margin for the y labels and
        // half of one becomes the right margin, e.g. 900px gives avg 100, left 100, right 850.
        xData.avg = (width / (xData.visible + 2)).toFloat()
        content.left = xData.avg
        content.right = width - xData.avg / 2
        // Points built before the first measure all sit at x = 0: place them now, as builder would.
        if (unmeasured) points.forEachIndexed { i, point -> point.x = content.right - (points.size - i) * xData.avg }
        content.top = height.toFloat() // 距上部的距离
        content.bottom = (height * yData.visible).toFloat() // 距下部的距离
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(bgColor) // 背景颜色
        // Must run before drawLines, which reads yString without a null check.
        builderPosition()
        if (points.size != 0) {
            drawXStr(canvas)
            drawPoints(canvas)
            drawSelect(canvas, selectIndex)
        }
        // Drawn after the points so that anything scrolled past content.left or content.right is
        // covered; the grid and labels are drawn afterwards so they stay on top.
        drawBackGround(canvas)
        drawLines(canvas)
    }

    private fun drawBackGround(canvas: Canvas) {
        val rectF = RectF(0f, 0f, content.left, height.toFloat())
        bgPaint.color = bgColor
        toastPaint.color = bgColor
        canvas.drawRect(rectF, bgPaint) // 遮住图表左侧区域

        val rectFRight = RectF(content.right, 0f, width.toFloat(), height.toFloat())
        canvas.drawRect(rectFRight, bgPaint) // 遮住图表右侧区域
    }

    private fun drawLines(canvas: Canvas) {
        paint.strokeWidth = 1f
        for (i in 0..yData.visible - 1) {
            // content.bottom距离最底部的距离
            val y = content.bottom - content.getHeight() / (yData.visible - 1) * i
            canvas.drawLine(content.left, y, content.right, y, paint)
            paint.textAlign = Paint.Align.RIGHT

            // The labels are right-aligned one fifth of the left margin away from the chart edge.
            drawText(canvas, yString!![i] + yUnit, content.left - content.left / 5, y, paint)
        }
    }

    fun getBgColor(): Int {
        return bgColor
    }

    fun setBgColor(bgColor: Int) {
        this.bgColor = bgColor // 代码设置背景颜色
        invalidate()
    }

    private fun builderPosition() {
        paint.strokeWidth = 5f
        paint.textAlign = Paint.Align.CENTER
        yData.maxValue = maxValue()
        // The top value is rounded up to a multiple of the step between grid lines, e.g. a visible
        // max of 23 gives step int(23/5+1)=5 and top 25, with labels 0,5,…,25. If the max does not
        // exceed minValue, the step is the plain truncated quotient and the top is left unrounded.
        var yAvg = (yData.maxValue / (yData.visible - 1)).toInt()
        yString = kotlin.arrayOfNulls<String>(yData.visible)

        if (yData.maxValue > yData.minValue) { // 最大值大于固定最小值时
            yAvg = (yData.maxValue / (yData.visible - 1) + 1).toInt()
            yData.maxValue = ((yData.visible - 1) * yAvg).toFloat()  // yAvg 为一个虚线间的y轴数值
        }
        for (i in 0..yData.visible - 1) {
            yString!![i] = (i * yAvg).toString()
        }
    }

    private fun drawXStr(canvas: Canvas) {
        var first = firstVisible()
        var last = lastVisible()
        // Widening the range by one point on each side gives the lines leaving the screen edge a
        // real y, even though those points are later masked.
        if (first > 0) {
            first--
        }
        if (last < points.size - 1) {
            last++
        }

        if (first == -1 || last == -1) return
        for (i in first..last) {
            tempPoint = points[i]
            yData.avg = content.getHeight() / yData.maxValue
            // Value 0 maps to content.bottom and maxValue maps to content.top; with height 500,
            // max 25 and value 10, y = 20*(25-10)+top = 300+top.
            tempPoint!!.y = yData.avg * (yData.maxValue - tempPoint!!.value) + content.top
            drawText(canvas, tempPoint!!.xString!!,
                    tempPoint!!.x, content.bottom + (height - content.bottom) / 3 * 2, paint)
            canvas.drawCircle(tempPoint!!.x, tempPoint!!.y, (if (selectIndex == i) dip(8f) else dip(5f)).toFloat(), paint)
        }
    }

    private fun drawPoints(canvas: Canvas) {
        // Iterates over indices 0 to size-2 and connects each point to its successor.
        for (i in 0..points.size - 1 - 1) {
            val point1 = points[i]
            val point2 = points[i + 1]
            paint.strokeWidth = 3f  // 连接线宽
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint)
        }
    }

    private fun drawSelect(canvas: Canvas, current: Int) {
        val toastSelectHeight = dip(20f).toFloat()
        if (points.isEmpty()) return
        tempPoint = points[current]
        val msg = tempPoint!!.xString + "  " + tempPoint!!.value + yUnit
        val rect = getTextRect(msg, toastPaint)
        // The bubble is drawn with the white main paint, centred on the point, 8dp wider than the
        // text on each side, with its bottom edge 20dp above the point.
        canvas.drawRoundRect(
                RectF(tempPoint!!.x - rect.width() / 2 - dip(8f),
                        tempPoint!!.y - rect.height() - toastSelectHeight - dip(2f),
                        tempPoint!!.x + rect.width() / 2 + dip(8f), tempPoint!!.y - toastSelectHeight + dip(2f)),
                dip(3f).toFloat(), dip(3f).toFloat(), paint)
        drawText(canvas, msg, tempPoint!!.x, tempPoint!!.y - toastSelectHeight, toastPaint)
    }

    private fun getTextRect(text: String, paint: Paint): Rect {
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        return rect
    }

    private fun drawText(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint) {
        canvas.drawText(text, x, y, paint)
    }

    fun dip(dip: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.displayMetrics).toInt()
    }

    fun sp(sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics).toInt()
    }


    fun builder(values: List<Point>) {
        tempPoint = null
        // On the first load the anchor is a virtual point at content.right, so the newest value
        // lands one column left of the right edge and each earlier value one column further left.
        if (points.size == 0) {
            tempPoint = Point()
            tempPoint!!.x = content.right
            selectIndex = values.size - 1
        } else { // 已有数据时，新数据依次接在最前面
            tempPoint = points[0]
            // Shifting the index by the number of prepended values keeps the same point selected,
            // e.g. 3 points with index 2 plus 5 new values gives index 7.
            selectIndex += values.size
        }
        // Walks the new values from last to first, placing each one column left of the point
        // placed before it and inserting it at the front, so order and spacing are preserved.
        for (i in values.size - 1 downTo 0) {
            val point = values[i]
            point.x = tempPoint!!.x - xData.avg
            tempPoint = point
            points.add(0, point)
        }

        xData.total = points.size

        select(selectIndex)
        Log.e("location", "" + selectIndex)
    }

    fun complete() {
        isLoad = false
    }

    fun setOnLoadListener(onLoadListener: OnLoadListener) {
        this.onLoadListener = onLoadListener
    }

    private fun offset(offset: Float) {
        scroll(diffOffset(offset))
    }

    fun diffOffset(offset: Float): Float {
        var offset = offset
        val overDistance = overDistance()
        if (overDistance != 0f) {
            // The further the chart is already out of bounds, the weaker the drag becomes, e.g. an
            // overshoot of 280px on an 800px chart halves the movement; the result is always
            // further scaled by 0.78.
            offset *= 1 - Math.abs(overDistance / (content.getWidth() * 0.7f))  // 越界时按越界距离减弱滑动
        }
        return offset * 0.78f
    }

    fun scroll(offset: Float) {
        for (i in 0..points.size - 1) {
            val point = points[i]
            point.x = point.x + offset
        }
        invalidate()
    }

    fun firstVisible(): Int {
        for (i in 0..points.size - 1) {
            tempPoint = points[i]
            // A point counts as visible once the right half of its column passes content.left; -1
            // means every point lies left of the chart.
            if (tempPoint!!.x + xData.avg / 2 > content.left) {
                return i
            }
        }
        return -1
    }

    fun lastVisible(): Int {
        val firstVisible = firstVisible()
        val last = firstVisible + xData.visible
        // Only the points just after first+visible are scanned backwards; when that index reaches
        // the end, the last point is returned directly.
        if (last >= xData.total - 1) return xData.total - 1
        for (i in last + 1 downTo firstVisible + 1) {
            tempPoint = points[i]
            if (tempPoint!!.x - xData.avg / 2 < content.right) {
                return i
            }
        }
        return xData.total - 1
    }

    /**
     * 计算超出距离
     */
    private fun overDistance(): Float {
        // Negative means the first point sits too far right, positive means the last point sits
        // too far left, and zero means the chart is in bounds; a left overshoot takes precedence.
        var overDistance = overLeft()
        if (overDistance == 0f) {
            overDistance = overRight()
        } else {
            overDistance = -overDistance
        }
        return overDistance
    }

    private fun overLeft(): Float {
        if (xData.total == 0 || firstVisible() != 0) {
            return 0f
        }

        tempPoint = points[0]
        val start = tempPoint!!.x - xData.avg / 2
        val limit = content.left + xData.avg / 2
        if (start > limit) {
            return start - limit
        }

        return 0f
    }

    private fun overRight(): Float {

        if (xData.total == 0 || lastVisible() != xData.total - 1)
            return 0f

        tempPoint = points[xData.total - 1]
        val end = tempPoint!!.x + xData.avg / 2
        val limit = content.right - xData.avg / 2
        if (end < limit) {
            return limit - end
        }

        return 0f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                x = event.x
                y = event.y
                overOffset = 0f
                downTime = System.currentTimeMillis()
                isClick = true
                upTime = System.currentTimeMillis()
                findClickIndex(x, y)
            }

            MotionEvent.ACTION_UP -> {
                val overDistance = overDistance()
                // Only a pull past the oldest point by more than two columns triggers loading; the
                // snap-back scroll below still runs in every case.
                if (overDistance < -xData.avg * 2 && onLoadListener != null) {
                    if (!isLoad) { // 为了避免重复
                        isLoad = true
                        onLoadListener!!.onLoad()
                    }
                }
                scroll(overDistance)
            }

            MotionEvent.ACTION_MOVE -> {
                isClick = false
                val ex = event.x
                val offset = x - ex
                // Movements of 2px or less are ignored, but x is still updated, so small steps are
                // dropped rather than accumulated.
                if (Math.abs(offset) > 2) {  // 滑动阀值
                    offset(-offset)
                }
                x = ex
            }
        }
        return true
    }

    fun findClickIndex(eX: Float, eY: Float) {
        for (i in points.indices) {
            // The first point whose centre lies inside a 16dp square around the touch is selected;
            // touches outside the horizontal range of the chart are ignored.
            if (isClick(i, eX, eY)) {
                selectIndex = i
                // The redraw for the new selection is only requested when a listener is set.
                if (itemClickListener != null) {
                    itemClickListener!!.onItemClick(i)
                    invalidate()
                }
                break
            }
        }
    }

    /**
     * 区域点击
     */
    private fun isClick(xIndex: Int, eX: Float, eY: Float): Boolean {
        if (eX < content.left || eX > content.right) {
            return false
        }

        val rectF = RectF(eX - dip(8f), eY - dip(8f),
                eX + dip(8f), eY + dip(8f))
        val point = points[xIndex]

        return rectF.contains(point.x, point.y)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun select(index: Int) {
        // Invalidates even when the index is out of range and returns early.
        invalidate()
        if (index < 0 || index > xData.total - 1)
            return
        selectIndex = index
        val point = points[index]
        if (point.x <= content.right && point.x >= content.left)
            return
        if (point.x > content.right) {
            // An off-screen point is scrolled into view, e.g. right 1000, left 100 and x 1300
            // shift by -400 so that the point lands at 900. On the left side, x -50 with left 100
            // shifts by 250 so that it lands at 200.
            scroll((point.x - content.right + content.left) * -1)
        } else {
            scroll((point.x - content.left * 2) * -1)
        }

    }

    fun setYData(min: Int, max: Int) {
        // min is the lowest value that maxValue can return; the max given here is replaced by
        // maxValue on the next draw.
        yData.minValue = min.toFloat()
        yData.maxValue = max.toFloat()
    }

    fun setYUnit(yUnit: String) {
        this.yUnit = yUnit
    }

    fun maxValue(): Float {
        if (points.isEmpty()) {
            return yData.minValue.toInt().toFloat()
        }
        // Only the on-screen range is scanned, and larger values are truncated to whole numbers,
        // so the scale follows the scroll position.
        var maxValue = yData.minValue
        val first = firstVisible()
        val last = lastVisible()
        for (i in Math.max(first, 0)..last) {
            tempPoint = points[i]
            if (tempPoint!!.value > maxValue) {
                maxValue = tempPoint!!.value.toInt().toFloat()
            }
        }
        yData.maxValue = maxValue
        return maxValue
    }

    interface OnLoadListener {
        fun onLoad()
    }
}
