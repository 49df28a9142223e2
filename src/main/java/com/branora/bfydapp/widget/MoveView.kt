/*
 * Draws a circular gauge as a ViewGroup: a background arc with a foreground arc over it, plus a
 * column of centred text views, a button and a heart image laid out inside it. The public show
 * methods switch the same children between step, sleep and heart-rate modes and set their texts.
 * They also start AnimationUtil animations whose name strings match this class's setters
 * (progress, movingTotal, sleepTotal, heartTotal, percent). Heart mode shares a Handler, a
 * Runnable and the heart AnimationDrawable across startHeart, cancelAnimation and the heart-result
 * methods. Vertical swipes are reported to an optional OnScrollChangeListener.
 */
package com.branora.bfydapp.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView

import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.Sleep
import com.branora.comm.util.AnimationUtil
import com.branora.comm.util.DateUtil
import com.branora.comm.util.NumberUtil
import com.branora.util.App

import java.text.DecimalFormat

import org.xutils.common.util.LogUtil

class MoveView @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null) : ViewGroup(context, attributeSet) {

    // Value on a 0..100 scale; onDrawArc turns it into a sweep of 3 degrees per unit, so 100 fills
    // the whole 300-degree background arc.
    internal var progress: Float = 0f

    private lateinit var pfd: PaintFlagsDrawFilter
    private lateinit var bgPaint: Paint
    private lateinit var fePaint: Paint
    internal var mHeight: Int = 0
    internal var mWidth: Int = 0

    private var arcColor: Int = 0xff2e8a00.toInt()
    var onScrollChangeListener: OnScrollChangeListener? = null
    private val feColor: Int = 0xffff6600.toInt()
    private val startAngle: Int = 120
    // Used as the sweep length of drawArc, not as an end angle: the background runs 300 degrees
    // clockwise from 120, ending at 60.
    private val endAngle: Int = 300

    // Stays null until startHeart first runs; cancelAnimation checks it to decide whether there is
    // anything to cancel.
    internal var handler: Handler? = null
    internal var runnable: Runnable? = null

    val totalLabel: TextView by lazy { TextView(context) }
    val totalText: TextView by lazy { TextView(context) }
    val detailText: TextView by lazy { TextView(context) }
    val percentLabel: TextView by lazy { TextView(context) }
    val btn: TextView by lazy { TextView(context) }
    val heartImage: ImageView by lazy { ImageView(context) }

    // Serves as the stroke width of both paints, the inset of the arc rectangle and the spacing
    // under the button.
    internal var borderWidth: Int = 0

    init {
        // Must be set before init(), because init() copies it into both paints' stroke widths.
        borderWidth = spTopx(12f)
        setWillNotDraw(false)
        init()
        initView()


    }

    private fun initView() {
        val params: ViewGroup.LayoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        totalLabel.setTextColor(Color.WHITE)
        totalLabel.setLayoutParams(params)
        addView(totalLabel)

        totalText.setLayoutParams(params)
        totalText.setTextColor(Color.WHITE)
        addView(totalText)
        detailText.setLayoutParams(params)
        detailText.setTextColor(Color.WHITE)
        addView(detailText)
        percentLabel.setLayoutParams(params)
        percentLabel.setTextColor(Color.WHITE)
        addView(percentLabel)

        val params2: ViewGroup.LayoutParams = ViewGroup.LayoutParams(dpTopx(75f), dpTopx(35f))
        btn.setLayoutParams(params2)
        btn.setTextColor(Color.WHITE)
        btn.setGravity(Gravity.CENTER)
        btn.setBackgroundResource(R.drawable.btn_sel)
        addView(btn)

        heartImage.setImageResource(R.drawable.heart)
        val params3 = ViewGroup.LayoutParams(dpTopx(150f), dpTopx(150f))
        heartImage.setLayoutParams(params3)
        addView(heartImage)

    }

    // The parent takes its default size from the incoming specs, then each child is measured
    // against those same specs so onLayout can read their measured sizes.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        measureChildren(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * 排列布局
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        // The value line (totalText) ends 10sp below the vertical centre; totalLabel sits 5sp above it and
        // detailText 1sp below.
        val top = measuredHeight / 2 + spTopx(10f)
        val valueTop = top - totalText.measuredHeight
        centerX(totalText, valueTop, top)
        centerX(totalLabel, valueTop - totalLabel.measuredHeight - spTopx(5f), valueTop - spTopx(5f))
        val detailBottom = top + detailText.measuredHeight
        centerX(detailText, top + spTopx(1f), detailBottom + spTopx(1f))
        // percentLabel sits directly on top of btn.
        centerX(percentLabel, measuredHeight - btn.measuredHeight - borderWidth / 2 - percentLabel.measuredHeight, measuredHeight - btn.measuredHeight - borderWidth / 2)
        centerX(btn, measuredHeight - btn.measuredHeight - borderWidth / 2, measuredHeight - borderWidth / 2)
        centerX(heartImage, top - heartImage.measuredHeight - borderWidth * 2, top + heartImage.measuredHeight - borderWidth * 2)

    }

    // Centres a child horizontally with integer halves, so an odd width loses a pixel: a 101 px
    // child gets half 50 and is laid out 100 px wide.
    private fun centerX(v: View, top: Int, bottom: Int) {
        val halfWidth = v.measuredWidth / 2
        val center = measuredWidth / 2
        v.layout(center - halfWidth, top, center + halfWidth, bottom)
    }

    internal fun init() {
        // The filter clears no flags and adds anti-aliasing and bitmap filtering to everything
        // drawn through the canvas in onDraw.
        pfd = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        bgPaint = Paint()
        fePaint = Paint()
        bgPaint.isAntiAlias = true
        bgPaint.style = Paint.Style.STROKE
        bgPaint.strokeWidth = borderWidth.toFloat()
        bgPaint.color = arcColor

        fePaint.style = Paint.Style.STROKE
        fePaint.isAntiAlias = true
        fePaint.strokeWidth = borderWidth.toFloat()
        fePaint.color = feColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Sizes are refreshed on every draw, so onDrawArc always uses the current measured
        // dimensions.
        mWidth = measuredWidth
        mHeight = measuredHeight

        canvas.drawFilter = pfd

        onDrawArc(canvas)
    }

    private fun onDrawArc(canvas: Canvas) {
        // The arc uses a square of the shorter side, inset by borderWidth on each edge. Because a
        // stroke is centred on its path, this leaves half a stroke of margin outside the arc.
        val min = Math.min(mHeight, mWidth)
        val rectf = RectF((0 + borderWidth).toFloat(),
                (0 + borderWidth).toFloat(),
                (min - borderWidth).toFloat(),
                (min - borderWidth).toFloat())

        //画背景
        canvas.drawArc(rectf, startAngle.toFloat(), endAngle.toFloat(), false, bgPaint)//绘制圆弧

        // With no progress, only the background arc is drawn.
        if (progress == 0f) {
            return
        }

        //画前景
        canvas.drawArc(rectf, startAngle.toFloat(), 3f * progress, false, fePaint)
    }

    // Also serves as the target of the "progress" animations started in the show methods and in
    // startHeart.
    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    // bgPaint is already initialised by the init block, so this can be called any time after
    // construction.
    fun setArcColor(arcColor: Int) {
        this.arcColor = arcColor
        bgPaint.color = arcColor
        invalidate()
    }

    // Empty km or kcal strings show "--". The arc, the step count and the button percentage all
    // animate over 1000 ms.
    fun showMoving(total: Int, km: String, kcal: String, percent: Float) {
        totalLabel.text = "当前总步数"
        totalText.textSize = 35f

        totalText.text = "--"
        detailText.text = "${if (TextUtils.isEmpty(km)) "--" else (km)}公里  | ${if (TextUtils.isEmpty(kcal)) "--" else (kcal)}千卡"
        percentLabel.text = "完成度"
        heartImage.visibility = View.GONE

        AnimationUtil.animation(percent, "progress", 1000, this).start()
        // A zero total starts no count animation, so totalText keeps showing "--".
        if (total != 0) {
            AnimationUtil.animation(total, "movingTotal", 1000, this).start()
        }
        AnimationUtil.animation(percent, "percent", 1000, this).start()


        btn.isClickable = false
    }

    fun moving(motion: Motion) {

        // Null step, distance and calorie fields fall back to "0", so a motion with no data shows
        // zeros rather than "--" in the detail line.
        val steps = NumberUtil.toInt(motion.fstepsNumber ?: "0")
        val km = motion.fdistance ?: "0"
        val kcal = motion.fconsume ?: "0"
        showMoving(steps, km, kcal, NumberUtil.percent(motion.fstepsNumber ?: "0", motion.fplanStepNumber))
    }

    fun sleep(sleep: Sleep) {
        // A missing or unparseable sleep length is read as 0 minutes, which leaves the total at
        // "--" in showSleep.
        val minutes = NumberUtil.toInt(sleep.fyestreenSL, 0)
        showSleep(minutes, sleep.fdeepSleepLength, NumberUtil.percent(sleep.fyestreenSL ?: "", sleep.fsleepTimeLong))
    }

    // Fills the step view at once with no animation. The distance is formatted with three
    // decimals, so 1.5 shows as "1.500".
    fun showMoving(step: Int) {
        val format = DecimalFormat("0.000")
        totalLabel.text = "当前总步数"
        totalText.textSize = 35f
        var dist = format.format(distance(step))
        // The user's weight comes from the logged-in user and is parsed as an integer before the
        // calorie calculation.
        var calorie = "" + calorie(distance(step), NumberUtil.toInt(App.loginUser.fweight).toFloat())
        detailText.text = "${dist}公里  | ${calorie}千卡"
        percentLabel.text = "完成度"
        totalText.text = step.toString()
        heartImage.visibility = View.GONE
        btn.setText("0%")
        btn.isClickable = false
    }

    fun setMovingTotal(total: Int) {
        totalText.text = total.toString()
    }

    // Receives minutes from the "sleepTotal" animation and shows them through DateUtil's
    // formatting.
    fun setSleepTotal(total: Int) {
        totalText.text = "${DateUtil.timeFormatChina(total)}"
    }

    fun setPercent(percent: Float) {
        // The percentage is rounded to no decimals, so 66.6 shows as "67%".
        btn.text = "${String.format("%1\$.0f", percent)}%"
    }

    fun setHeartTotal(heart: Int) {
        val string = SpannableString(heart.toString() + "次/分")
        // Only the digits get 35sp; for 72 the span covers 0..2 and "次/分" keeps totalText's 16sp.
        string.setSpan(AbsoluteSizeSpan(spTopx(35f)), 0, heart.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalText.text = string
    }

    private fun setPower(power: Int) {
        totalText.text = "${power}%"
    }

    // Same flow as the step view, but every animation runs for 1500 ms and an empty deep-sleep
    // string shows "- -".
    fun showSleep(total: Int, sleep: String, percent: Float) {
        totalLabel.text = "昨晚共睡眠"
        totalText.textSize = 35f
        totalText.text = "--"
        detailText.text = "深度睡眠${if (TextUtils.isEmpty(sleep)) "- -" else (sleep)}"
        percentLabel.text = "完成度"
        heartImage.visibility = View.GONE
        AnimationUtil.animation(percent, "progress", 1500, this).start()
        if (total != 0) {
            AnimationUtil.animation(total, "sleepTotal", 1500, this).start()
        }
        AnimationUtil.animation(percent, "percent", 1500, this).start()

        btn.isClickable = false
    }

    fun cancelAnimation() {

        // Before startHeart has created the Handler there is no pending callback or heart
        // animation, so nothing is cancelled.
        if (null != handler) {
            AnimationUtil.cancelAnimator()
            // Removes the measurement callback posted by startHeart, so it no longer fires after a
            // cancel.
            handler!!.removeCallbacks(runnable)
            animationDrawable?.stop()
        }
    }

    fun showHeart() {

        totalLabel.text = ""
        totalText.text = ""
        detailText.text = ""
        percentLabel.text = ""


        heartImage.visibility = View.VISIBLE

        // The heart drawable must be an AnimationDrawable, or this cast throws. The frames are
        // stopped so the heart shows still until a measurement starts.
        animationDrawable = heartImage.drawable as AnimationDrawable
        animationDrawable?.stop()
        btn.text = "开始测量"

        // Heart mode is the only idle state where the button is left clickable, for starting a
        // measurement.
        btn.isClickable = true
    }

    internal var animationDrawable: AnimationDrawable? = null
    // The Handler is created lazily on the first call, using the calling thread's Looper, and is
    // reused afterwards. The runnable is stored so cancelAnimation can remove it.
    fun startHeart(r: Runnable?) {

        runnable = r

        if (null == handler) {
            handler = Handler()
            animationDrawable = heartImage.drawable as AnimationDrawable
        }

        totalLabel.text = ""
        totalText.text = ""
        detailText.text = ""
        percentLabel.text = ""
        heartImage.visibility = View.VISIBLE
        animationDrawable?.start()
        // The callback fires after 28000 ms, the same length as the progress animation below, so
        // the arc fills its full 300 degrees just as r runs.
        handler!!.postDelayed(r, 28000)
        btn.text = "正在测量"
        AnimationUtil.animation(100f, "progress", 28000, this).start()

        btn.isClickable = false

    }

    fun showEndHeart(heart: Int, state: String) {
        totalLabel.text = ""
        // Other modes set 35 sp. Heart results use 16 sp so that only the digits, enlarged by
        // setHeartTotal's span, appear large.
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        totalText.text = "- -"
        detailText.text = "${if (TextUtils.isEmpty(state) || heart == 0) "本次测量结束" else state}"
        percentLabel.text = ""
        btn.text = "重新测量"
        heartImage.visibility = View.GONE
        // Stops the pending measurement callback and the heart frames. setProgress(0) below then
        // removes the foreground arc.
        cancelAnimation()
        // A heart of 0 leaves totalText at "- -" and detailText shows the end message instead of the state.
        if (heart != 0) {
            AnimationUtil.animation(heart, "heartTotal", 500, this).start()
        }
        setProgress(0f)


        btn.isClickable = true
    }

    fun showFriendHeart(heart: Int, state: String) {
        totalLabel.text = ""
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        totalText.text = "- -"
        // Unlike showEndHeart, a missing state or zero heart rate shows "--", and the button is
        // left without text.
        detailText.text = "${if (TextUtils.isEmpty(state) || heart == 0) "--" else state}"
        percentLabel.text = ""
        btn.text = ""
        heartImage.visibility = View.GONE
        cancelAnimation()
        if (heart != 0) {
            AnimationUtil.animation(heart, "heartTotal", 500, this).start()
        }
        setProgress(0f)


        btn.isClickable = true
    }

    /**
     * 滚动距离
     */
    internal var downX: Float = 0.toFloat()
    internal var downY: Float = 0.toFloat()
    internal var scrollX: Float = 0.toFloat()
    internal var scrollY: Float = 0.toFloat()

    /**
     * 触控
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a listener, the default View touch handling applies and no swipe tracking takes
        // place.
        if (onScrollChangeListener == null) {
            return super.onTouchEvent(event)
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                // Returning true for ACTION_DOWN (at the end of the method) is what keeps the
                // later move and up events coming to this view.
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
            }
            MotionEvent.ACTION_CANCEL -> {
            }
            MotionEvent.ACTION_UP -> {
                // The deltas are raw pixels measured from the down point. For example, down at
                // y=100 and up at y=180 with no horizontal movement gives scrollY = 80.
                scrollX = event.x - downX
                scrollY = event.y - downY
                // The gesture counts only when it is mostly vertical and longer than 50 px.
                // Positive scrollY, meaning the finger moved toward the bottom, reports true. The
                // example above, with 80 > 50, calls onChange(true).
                if (Math.abs(scrollX) < Math.abs(scrollY) && Math.abs(scrollY) > 50) {
                    if (scrollY > 0) {
                        LogUtil.e("向上")
                        onScrollChangeListener?.onChange(true)
                    } else {
                        LogUtil.e("向下")
                        onScrollChangeListener?.onChange(false)
                    }
                } else {
                    // Short or mostly horizontal gestures return false on release.
                    return false
                }
            }

            else -> {}
        }

        return true
    }

    interface OnScrollChangeListener {
        fun onChange(isUp: Boolean)
    }

    private fun distance(step: Int): Double {
        return 0.0
    }

    private fun calorie(distance: Double, weight: Float): Double {
        return 0.0
    }

    // Both converters truncate toward zero: 10 sp at a scale of 2.75 gives 27.5 and becomes 27 px.
    fun dpTopx(dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
    }

    fun spTopx(sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics).toInt()
    }
}
