/*
 * Binds four buttons. Three hand over to the guest-mode action objects, and the fourth asks the
 * server for a guest user. That request shows a loading indicator, closes it on success and error
 * alike, and then either hands the user to UsingGuestModeSignIn or toasts the server's message.
 */
package com.v6.ui.guest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.cyrozo.ixrodex.R
import com.ixrodex.basic.serverMessage
import com.v6.BaseActivity
import com.v6.ui.launch.UsingGuestModeContactSupport
import com.v6.ui.launch.UsingGuestModeLogin
import com.v6.ui.launch.UsingGuestModeTerms
import com.v6.ui.launch.UsingGuestModeSignIn
import com.v6.ui.mec.V6Api

/** Log in, contact support, terms of use, or continue as a guest the server creates. */
class GuestOptionActivity : BaseActivity() {
    override fun getBodyId() = R.id.guest_body
    override fun getContentLayout() = R.layout.guest_options

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before bind runs, because bind looks the buttons up by id.
        setContentView(contentLayout)
        bind(R.id.guest_login, UsingGuestModeLogin(this))
        bind(R.id.guest_support, UsingGuestModeContactSupport(this))
        bind(R.id.guest_terms, UsingGuestModeTerms(this))
        bind(R.id.guest_continue) {
            showLoading(false)
            // Kept with the activity's disposables, so it is cleared when the activity is
            // destroyed.
            addDisposable(V6Api.guest().doFinally { closeLoading() }
                .subscribe({ UsingGuestModeSignIn(this)(it) }, { toast(it.serverMessage()) }))
        }
    }

    private fun bind(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) = activity.startActivity(Intent(activity, GuestOptionActivity::class.java))
    }
}
