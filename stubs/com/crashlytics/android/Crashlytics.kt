// Stand-in for Fabric Crashlytics 2.x (com.crashlytics.android): records the user and logs it, reports nothing.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    var identifier: String? = null
        private set
    var email: String? = null
        private set

    @JvmStatic
    fun setUserIdentifier(id: String?) {
        identifier = id
        Log.i("Crashlytics", "user id: $id")
    }

    @JvmStatic
    fun setUserEmail(mail: String?) {
        email = mail
        Log.i("Crashlytics", "user email: $mail")
    }
}
