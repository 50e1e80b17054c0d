package com.cyrozo.ixrodex

import com.ixrodex.basic.BusinessApp
import com.ixrodex.utils.GlobalHelper
import com.jakewharton.threetenabp.AndroidThreeTen
import com.v6.utils.CXGlobalTools
import com.v6.utils.LegacyUser

class OldIxroDex : BusinessApp() {

    /** The signed-in user, kept in preferences across starts. */
    val currentUser: LegacyUser?
        get() = CXGlobalTools.getCurrentUser()

    fun isLogin(): Boolean = currentUser != null

    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
        // Requests carry the token of the user who signed in on an earlier start.
        GlobalHelper.user = currentUser?.let { CXGlobalTools.toEntity(it) }
    }

    companion object {
        @JvmStatic
        fun getApplication(): OldIxroDex = BusinessApp.instance() as OldIxroDex
    }
}
