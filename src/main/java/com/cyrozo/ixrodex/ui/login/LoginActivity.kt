/*
 * Signs the user in with email and password, then stores the user and moves on to MecActivity. The
 * submit button runs login(), which checks the fields, shows a loading state and subscribes to
 * V6Api.login. doFinally closes the loading state whether the call succeeds or fails. The support
 * button opens a mail compose screen addressed from the app config.
 */
package com.cyrozo.ixrodex.ui.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.cyrozo.ixrodex.R
import com.ixrodex.basic.serverMessage
import com.v6.BaseActivity
import com.v6.ui.mec.MecActivity
import com.v6.ui.mec.MecVm
import com.v6.ui.mec.V6Api
import com.v6.utils.CXGlobalTools

class LoginActivity : BaseActivity() {
    override fun getBodyId() = R.id.login_body
    override fun getContentLayout() = R.layout.login_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentLayout)
        findViewById<View>(R.id.login_submit).setOnClickListener { login() }
        findViewById<View>(R.id.login_support).setOnClickListener { onContactSupport(this) }
    }

    private fun login() {
        val email = findViewById<EditText>(R.id.login_email).text.toString().trim()
        val password = findViewById<EditText>(R.id.login_password).text.toString()
        // The email is trimmed before this check but the password is not, so a password made only
        // of spaces passes.
        if (email.isEmpty() || password.isEmpty()) {
            toast("Please enter your email and password.")
            return
        }
        showLoading(false)
        // The subscription is handed to addDisposable. On failure the toast shows serverMessage():
        // the server's "error" text, or the exception's message.
        addDisposable(V6Api.login(email, password).doFinally { closeLoading() }.subscribe({
            // The user is stored before MecActivity starts, and finish() removes the login screen
            // from the back stack.
            CXGlobalTools.setCurrentUser(CXGlobalTools.userConvert(it))
            MecVm.setAutoJump(true)
            MecActivity.startActivity(this)
            finish()
        }, { toast(it.serverMessage()) }))
    }

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) = activity.startActivity(Intent(activity, LoginActivity::class.java))

        /** A mail to the support address of res/raw/launch_config.json. */
        @JvmStatic
        fun onContactSupport(activity: Activity) {
            val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CXGlobalTools.getConfig().supportEmail))
            try {
                activity.startActivity(mail)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, "No mail app is installed.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
