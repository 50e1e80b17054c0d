@file:JvmName("LaunchActivityKt")

package com.v6.ui.launch

import com.v6.BaseActivity
import com.v6.ui.guest.GuestOptionActivity

/**
 * Request code that LaunchActivity passes to requestPermissions and matches in
 * onRequestPermissionsResult.
 */
const val RC_PERM = 2330


/**
 * Opens the guest options screen from any BaseActivity.
 */
fun BaseActivity.usingGuestModeActivity() {
    GuestOptionActivity.startActivity(this)
}
