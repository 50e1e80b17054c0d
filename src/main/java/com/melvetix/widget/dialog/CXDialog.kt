/*
 * Builds a dialog in code, with a padded message above one end-aligned button and setters that
 * return the dialog for chaining. Both button setters replace the label and the click listener, so
 * whichever is called last decides what a tap does.
 */
package com.melvetix.widget.dialog

import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog

/** A message and one positive button (OK by default, which dismisses). */
class CXDialog(activity: AppCompatActivity) : AppCompatDialog(activity) {
    private val messageView = TextView(activity).apply {
        textSize = 16f
        // setPadding takes raw pixels, not dp.
        setPadding(48, 48, 48, 24)
    }
    private val button = Button(activity).apply {
        setText(android.R.string.ok)
        setOnClickListener { dismiss() }
    }

    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(messageView)
            addView(button, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { gravity = Gravity.END })
        })
        window?.setLayout(MATCH_PARENT, WRAP_CONTENT) // as wide as the app's AlertDialogs, so that the message and button show
    }

    fun message(@StringRes id: Int) = apply { messageView.setText(id) }

    fun message(text: String) = apply { messageView.text = text }

    /**
     * The action gets the dialog, but the dialog stays open unless the action dismisses it.
     */
    fun onPositive(@StringRes label: Int, action: (Dialog) -> Unit) = apply {
        button.setText(label)
        button.setOnClickListener { action(this) }
    }

    /**
     * Called with no argument, it restores the default label of OK and the default of dismissing.
     */
    fun onOK(action: (CXDialog) -> Unit = { it.dismiss() }) = apply {
        button.setText(android.R.string.ok)
        button.setOnClickListener { action(this) }
    }
}
