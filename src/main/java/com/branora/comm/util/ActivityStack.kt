package com.branora.comm.util

import android.app.Activity

/**
 * The live activities, newest first: peek() is get()[0], the entry that get().removeAt(0) removes.
 */
object ActivityStack {

    private val stack = ArrayList<Activity>()

    fun push(activity: Activity) {
        stack.add(0, activity)
    }

    fun pop(activity: Activity) {
        stack.remove(activity)
    }

    fun peek(): Activity = stack[0]

    fun get(): MutableList<Activity> = stack

    /**
     * Finishes every activity in the stack and empties it.
     */
    fun clear() {
        val all = ArrayList(stack)
        stack.clear()
        all.forEach { it.finish() }
    }
}
