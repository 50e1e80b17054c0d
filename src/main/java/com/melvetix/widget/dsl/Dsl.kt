/*
 * Lets a view take a no-argument click action, ignoring the clicked view.
 */
package com.melvetix.widget.dsl

import android.view.View

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }
