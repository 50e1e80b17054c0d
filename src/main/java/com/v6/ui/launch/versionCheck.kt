package com.v6.ui.launch

import androidx.appcompat.app.AlertDialog

import com.v6.ui.mec.V6Api
import com.v6.utils.extFun.onOK

/** Asks the server for the lowest supported version; an older app stops here with a message. */
object versionCheck {
    fun checkVersions(activity: LaunchActivity, onPassed: () -> Unit) {
        @Suppress("DEPRECATION")
        val versionCode = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        activity.launchVM.add(V6Api.lowestVersionCode().subscribe({ lowest ->
            if (versionCode >= lowest) {
                onPassed()
            } else {
                AlertDialog.Builder(activity)
                    .setMessage("This version of the app is no longer supported. Please update it.")
                    .setCancelable(false)
                    .onOK { activity.finish() }
                    .show()
            }
        }, {
            // Without an answer the app goes on; the server is asked again at the next start.
            it.printStackTrace()
            onPassed()
        }))
    }
}
