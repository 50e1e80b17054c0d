package com.ixrodex.spaces

import androidx.appcompat.app.AlertDialog
import com.ixrodex.R
import com.melvetix.common.base.BasicActivity
import com.melvetix.common.ext.string
import com.melvetix.common.ext.toOSSettings

/**
 * A location permission was denied: offers the app's OS settings and goes on when back from them, or
 * at once on "not now" (after which it no longer asks). Spaces works without location: the map falls
 * back to the default floor.
 */
class PermissionDenied(private val next: () -> Unit) : (String) -> Unit {
    companion object {
        private var notNow = false
    }

    private var asked = false

    override fun invoke(permission: String) {
        // Once per request, though each denied permission reports.
        if (asked) return
        asked = true
        val activity = (next as? OnSupportVisibleAction)?.outer?.activity as? BasicActivity
        if (activity == null || notNow) return next()
        AlertDialog.Builder(activity)
            .setMessage(activity.string(R.string.spaces_find_room_access_location, activity.string(R.string.app_name)))
            .setPositiveButton(R.string.Settings) { _, _ -> activity.toOSSettings { _, _ -> next() } }
            .setNegativeButton(R.string.spaces_not_now) { _, _ ->
                notNow = true
                next()
            }
            .setCancelable(false)
            .show()
    }
}
