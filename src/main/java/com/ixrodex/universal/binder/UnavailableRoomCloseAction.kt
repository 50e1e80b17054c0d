/*
 * A popup close callback: invoking it dismisses the dialog given at construction.
 */
package com.ixrodex.universal.binder

import android.app.Dialog
import com.ixrodex.spaces.source.entites.RoomEntity
import com.melvetix.common.base.BasicActivity

/** Closes the unavailable-room popup. */
class UnavailableRoomCloseAction(room: RoomEntity, private val dialog: Dialog, activity: BasicActivity) : () -> Unit {
    override fun invoke() = dialog.dismiss()
}
