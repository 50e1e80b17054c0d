/*
 * Wraps opening LoginActivity as a no-argument callback bound to the given activity.
 */
package com.v6.ui.launch

import com.v6.BaseActivity
import com.cyrozo.ixrodex.ui.login.LoginActivity

class UsingGuestModeLogin(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        LoginActivity.startActivity(activity)
    }

}
