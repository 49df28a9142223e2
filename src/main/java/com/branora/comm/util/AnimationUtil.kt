package com.branora.comm.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/**
 * Animates a property of target from 0 to value, calling its set<Property> method (private ones
 * too, and internal setters with a mangled name) or else writing its field, and redrawing a View.
 */
object AnimationUtil {

    private val animators = ArrayList<Animator>()

    fun animation(value: Float, property: String, duration: Long, target: Any): Animator =
            animator(ValueAnimator.ofFloat(0f, value), Float::class.javaPrimitiveType!!, property, duration, target)

    fun animation(value: Int, property: String, duration: Long, target: Any): Animator =
            animator(ValueAnimator.ofInt(0, value), Int::class.javaPrimitiveType!!, property, duration, target)

    private fun animator(animator: ValueAnimator, type: Class<*>, property: String, duration: Long, target: Any): Animator {
        val setter = "set" + property.replaceFirstChar { it.uppercase() }
        val method = target.javaClass.declaredMethods.firstOrNull {
            (it.name == setter || it.name.startsWith("$setter$")) && it.parameterTypes.contentEquals(arrayOf(type))
        }
        val field = if (method == null) target.javaClass.getDeclaredField(property) else null
        method?.isAccessible = true
        field?.isAccessible = true
        animator.duration = duration
        animator.addUpdateListener {
            if (method != null) method.invoke(target, it.animatedValue) else field!!.set(target, it.animatedValue)
            (target as? View)?.invalidate()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animators.remove(animation)
            }
        })
        animators.add(animator)
        return animator
    }

    /**
     * Cancels every animation started here that has not ended.
     */
    fun cancelAnimator() {
        ArrayList(animators).forEach { it.cancel() }
        animators.clear()
    }
}
