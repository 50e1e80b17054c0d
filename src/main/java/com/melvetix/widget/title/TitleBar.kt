package com.melvetix.widget.title

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** A bar with a centred main title; children from XML are added next to it. */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val title = TextView(context).apply {
        textSize = 18f
        setTypeface(typeface, Typeface.BOLD)
    }

    init {
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setMainTitle(title: String) {
        this.title.text = title
    }
}
