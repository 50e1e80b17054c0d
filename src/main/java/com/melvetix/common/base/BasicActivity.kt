/*
 * Base activity that keeps one reusable progress dialog and routes activity results to per-request
 * callbacks. showLoading creates the dialog on first use, and later calls reuse it. onDestroy
 * dismisses it so it does not outlive the activity.
 */
package com.melvetix.common.base

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import me.yokeyword.fragmentation.SupportActivity

open class BasicActivity : SupportActivity() {
    private var loading: Dialog? = null
    private val resultCallbacks = SparseArray<(Int, Intent?) -> Unit>()

    /** One progress dialog for the activity; showing it again while shown does nothing. */
    @JvmOverloads
    fun showLoading(cancelable: Boolean = true) {
        // Built on first use and cached in loading. The transparent background leaves only the
        // spinner visible.
        val dialog = loading ?: AppCompatDialog(this).apply {
            setContentView(ProgressBar(context))
            window?.setBackgroundDrawable(ColorDrawable(0))
        }.also { loading = it }
        // Cancelability is updated on every call, even when the dialog is already showing.
        dialog.setCancelable(cancelable)
        if (!dialog.isShowing && !isFinishing) dialog.show()
    }

    fun closeLoading() {
        loading?.dismiss()
    }

    open fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    /** Starts the intent and hands its result to onResult (once). */
    fun startActivityForResult(intent: Intent, requestCode: Int, onResult: (resultCode: Int, data: Intent?) -> Unit) {
        // A second call with the same requestCode before a result arrives replaces the earlier
        // callback.
        resultCallbacks.put(requestCode, onResult)
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultCallbacks[requestCode]?.let {
            // Removed before it is called, so each callback runs at most once and the array does
            // not keep stale entries.
            resultCallbacks.remove(requestCode)
            it(resultCode, data)
        }
    }

    override fun onDestroy() {
        closeLoading()
        super.onDestroy()
    }
}
