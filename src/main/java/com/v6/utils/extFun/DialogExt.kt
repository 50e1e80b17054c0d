/*
 * Adds OK and "No, thanks" buttons to an AlertDialog builder; each runs its action, and then the
 * dialog closes.
 */
package com.v6.utils.extFun

import androidx.appcompat.app.AlertDialog

fun AlertDialog.Builder.onOK(action: () -> Unit): AlertDialog.Builder =
    setPositiveButton(android.R.string.ok) { _, _ -> action() }

fun AlertDialog.Builder.onNoThank(action: () -> Unit): AlertDialog.Builder =
    setNegativeButton("No, thanks") { _, _ -> action() }
