package com.branora.library.comm

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

/**
 * Sets the content view from layout before subclasses run their own onCreate code.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract val layout: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
    }

    @JvmName("getColorsOf")
    fun getColors(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
}
