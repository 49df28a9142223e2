/*
 * Holds a string and lazily wraps it in a SpannableString, then attaches color, style, absolute or
 * relative size, or image spans to character ranges of it. foregroundColor, style and size return
 * the same instance so calls can be chained, while relativeSize and image return nothing.
 * Assigning text replaces the spannable, so spans should be applied after the final text is set.
 */
package com.branora.util

import android.content.Context
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

class TextSpannable(private var str:String) {
    var text:String
        get() = str
        set(value) {
            str = value
            // A fresh SpannableString carries no spans, so every span added before this assignment
            // is dropped.
            spannable = SpannableString(str)
        }
    private var sp:Spannable? = null
    internal var spannable:Spannable
        get() {
            // Built on first read; the setter may instead supply any Spannable, including one
            // already carrying spans.
            if(sp == null)
                sp = SpannableString(str)
            return sp!!
        }
        set(value) {
            sp = value
        }
    /**
     * end has no default while start does, so callers name it, e.g. foregroundColor(color, end =
     * 5) colors characters 0 to 4; the exclusive flag keeps text inserted at either edge
     * uncolored.
     */
    fun foregroundColor(color:Int,start:Int = 0,end:Int,flag:Int = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE):TextSpannable{
        spannable.setSpan(ForegroundColorSpan(color), start, end, flag)
        return this
    }
    fun style(style:Int,start:Int = 0,end:Int,flag:Int = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE):TextSpannable{
        spannable.setSpan(StyleSpan(style), start, end, flag)
        return this
    }
    fun size(size:Int,start:Int = 0,end:Int,flag:Int = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE):TextSpannable{
        spannable.setSpan(AbsoluteSizeSpan(size),start,end,flag)

        return this
    }
    fun relativeSize(size:Float,start:Int = 0,end:Int = 0,flag:Int = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE){
        spannable.setSpan(RelativeSizeSpan(size), start, end, flag)

    }
    /**
     * ImageSpan draws the bitmap in place of the characters from start to end.
     */
    fun image(context:Context,bitmap: Bitmap,start:Int = 0,end:Int = 0,flag:Int = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE){
        spannable.setSpan(ImageSpan(context,bitmap),start,end,flag)
    }

}
