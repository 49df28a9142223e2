package com.branora.comm

import android.app.Activity

/**
 * The live activities: each registers in onCreate and leaves in onDestroy.
 */
object ActivityUtils {

    private val activities = ArrayList<Activity>()

    fun push(activity: Activity) {
        activities.add(activity)
    }

    fun pop(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every live activity and empties the list.
     */
    fun clear() {
        val all = ArrayList(activities)
        activities.clear()
        all.forEach { it.finish() }
    }
}
