/*
 * A TitledPage whose body is the signed-in user's first and last name and email, or empty without
 * a user.
 */
package com.cyrozo.ixrodex.ui.perference

import com.cyrozo.ixrodex.ui.main.TitledPage
import com.ixrodex.utils.GlobalHelper

/** The signed-in user's name and email. */
class PageMyProfile : TitledPage() {
    init {
        titled("My Profile")
    }

    override fun body() = GlobalHelper.user?.let {
        listOfNotNull(it.firstName, it.lastName).joinToString(" ") + "\n" + it.useremail
    }
}
