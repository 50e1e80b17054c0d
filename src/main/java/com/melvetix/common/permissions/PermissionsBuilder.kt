/*
 * Chained setters collect permissions, a rationale and per-permission callbacks, then access()
 * either reports every permission granted at once, shows the rationale first, or makes the
 * request. request() parks the builder in one static pending slot. onResult, which the host
 * fragment calls, matches that slot by fragment identity and request code, clears it and reports
 * each permission.
 */
package com.melvetix.common.permissions

import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Asks for runtime permissions through the fragment and reports each permission to onItemGranted
 * or onItemDenied (once per permission). The result comes back through
 * BasicFragment.onRequestPermissionsResult -> [onResult].
 */
class PermissionsBuilder private constructor(private val fragment: Fragment) {
    private var permissions = emptyArray<String>()
    private var rationale: String? = null
    private var onDenied: (String) -> Unit = {}
    private var onGranted: (String) -> Unit = {}

    fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    fun permissions(vararg permissions: String) = apply { this.permissions = arrayOf(*permissions) }

    fun rationale(message: String) = apply { rationale = message }

    fun onItemDenied(callback: (String) -> Unit) = apply { onDenied = callback }

    fun onItemGranted(callback: (String) -> Unit) = apply { onGranted = callback }

    fun access() {
        val activity = fragment.activity ?: return
        // When all are already granted, no request is made; an empty list counts as all granted
        // and reports nothing.
        if (permissions.all { isGranted(it) }) return permissions.forEach(onGranted)
        val message = rationale
        // The dialog shows only when a rationale is set and the system advises one for at least
        // one permission; since it can't be cancelled, OK is the only way on.
        if (message != null && permissions.any { fragment.shouldShowRequestPermissionRationale(it) }) {
            AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> request() }
                .show()
        } else {
            request()
        }
    }

    private fun request() {
        // Only one request is pending at a time; a later request from any builder replaces this
        // one.
        pending = this
        fragment.requestPermissions(permissions, REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 0x2b1
        private var pending: PermissionsBuilder? = null

        @JvmStatic
        fun instance(fragment: Fragment) = PermissionsBuilder(fragment)

        /** A missing result (request cancelled) counts as denied. */
        @JvmStatic
        fun onResult(fragment: Fragment, requestCode: Int, grantResults: IntArray) {
            // Results for another fragment or request code are ignored and leave the slot as it
            // is.
            val builder = pending?.takeIf { it.fragment === fragment && requestCode == REQUEST_CODE } ?: return
            pending = null
            // Results match permissions by index; e.g. requesting CAMERA and RECORD_AUDIO with
            // results [GRANTED] reports CAMERA granted and RECORD_AUDIO denied.
            builder.permissions.forEachIndexed { i, p ->
                if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) builder.onGranted(p) else builder.onDenied(p)
            }
        }
    }
}
