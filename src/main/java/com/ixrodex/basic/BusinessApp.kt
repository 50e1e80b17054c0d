/*
 * Application base that stores itself on construction, so instance() works anywhere in the app; it
 * also shows short toasts.
 */
package com.ixrodex.basic

import android.app.Application
import android.widget.Toast

open class BusinessApp : Application() {
    init {
        app = this
    }

    fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    companion object {
        private lateinit var app: BusinessApp

        @JvmStatic
        fun instance(): BusinessApp = app
    }
}
