/*
 * Shared Android helpers: device and locale info, loading an ImageView from a resource id or a
 * URL, and shorthand for AlertDialog OK and cancel buttons.
 */
package com.melvetix.common

import android.graphics.BitmapFactory
import android.os.Build
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL
import java.util.Locale

object DeviceUtils {
    @JvmField
    val SDKVersion = Build.VERSION.SDK_INT

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}

/** src is a drawable id as a string, or an image URL (loaded in the background); else no image. */
fun ImageView.bindImage(src: String?) {
    // A string that parses as an integer is treated as a drawable resource id, so numeric text
    // never reaches the URL branch.
    val res = src?.toIntOrNull()
    when {
        res != null -> setImageResource(res)
        // Null or empty clears any previous image.
        src.isNullOrEmpty() -> setImageDrawable(null)
        else -> Single.fromCallable { URL(src).openStream().use { BitmapFactory.decodeStream(it) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ setImageBitmap(it) }, { it.printStackTrace() })
    }
}

/**
 * The default action does nothing, so the button only closes the dialog.
 */
fun AlertDialog.Builder.onCancel(action: () -> Unit = {}): AlertDialog.Builder =
    setNegativeButton(android.R.string.cancel) { _, _ -> action() }

fun AlertDialog.Builder.onOK(action: () -> Unit): AlertDialog.Builder =
    setPositiveButton(android.R.string.ok) { _, _ -> action() }
