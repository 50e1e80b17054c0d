/*
 * Signs in from a UserEntity passed to this callback. It converts the entity to the app user,
 * takes the id from attendeeId, saves the id and email to preferences, then sets the current user
 * and opens MecActivity. A null entity throws at the !! conversion.
 */
package com.v6.ui.launch

import cococ.widget.app.SpUtil

import com.ixrodex.user.source.entities.UserEntity
import com.v6.BaseActivity
import com.v6.ui.mec.MecActivity
import com.v6.ui.mec.MecVm
import com.v6.utils.CXGlobalTools
import com.cyrozo.ixrodex.OldIxroDex

class UsingGuestModeSignIn(private val activity: BaseActivity) : (UserEntity?) -> Unit {

    override fun invoke(userEntity: UserEntity?) {
        val user = CXGlobalTools.userConvert(userEntity!!)
        user.useremail = userEntity.useremail
        user.userId = userEntity.attendeeId

        SpUtil.getInstance().save("userId", user.userId)
        SpUtil.getInstance().save("email", userEntity.useremail)
        // The first-entry flag is saved only when no user is current yet. This check has to run
        // before setCurrentUser below, or it would always see a user.
        if (OldIxroDex.getApplication().currentUser == null) {
            SpUtil.getInstance().save("Is_user_first_entry", true)
        }

        MecVm.setAutoJump(true)
        CXGlobalTools.setCurrentUser(user)
        MecActivity.startActivity(activity)
    }

}
