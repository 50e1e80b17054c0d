/*
 * A vertical, centred bar with a bold main title over a smaller minor title, each set on its own.
 * The main title is child 0 and the minor title is child 1.
 */
package com.v6.widget.title

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A bar with a main title and a smaller minor title under it. */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val main = TextView(context).apply {
        textSize = 18f
        setTypeface(typeface, Typeface.BOLD)
    }
    private val minor = TextView(context).apply { textSize = 13f }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Padding is in raw pixels.
        setPadding(0, 16, 0, 16)
        addView(main)
        addView(minor)
    }

    fun setMainTitle(title: String) {
        main.text = title
    }

    fun setMinorTitle(title: String) {
        minor.text = title
    }
}
