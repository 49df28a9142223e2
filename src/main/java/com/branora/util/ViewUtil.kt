/*
 * Inflates a layout resource into a parent ViewGroup, taking the inflater from either an explicit
 * context or the parent's own context. When isAttach is true, LayoutInflater attaches the view and
 * returns the parent rather than the new view.
 */
package com.branora.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object ViewUtil {
    fun inflate(context:Context,resourceId: Int, parent: ViewGroup,isAttach:Boolean): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(resourceId, parent, isAttach)
    }
    fun inflate(resourceId: Int, parent: ViewGroup,isAttach:Boolean): View {
        val inflater = LayoutInflater.from(parent.context)
        return inflater.inflate(resourceId, parent, isAttach)
    }

}
