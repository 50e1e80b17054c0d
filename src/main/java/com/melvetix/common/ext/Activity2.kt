package com.melvetix.common.ext

import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.melvetix.common.base.BasicActivity

/**
 * Opens the system settings page of this app and reports the result to [onResult].
 */
fun BasicActivity.toOSSettings(onResult: (resultCode:Int, data:Intent?) -> Unit) {
    Intent().apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package scheme with this app's own package name makes the settings page show this
        // app.
        data = Uri.fromParts("package", packageName, null)
    }.also {
        startActivityForResult(it, 0, onResult)
    }
}
