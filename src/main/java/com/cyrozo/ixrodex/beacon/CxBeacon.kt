/*
 * Checks Bluetooth before a flow that relies on beacons continues, using one shared instance
 * returned by CB(). verifyBluetooth calls the callback's onNext at once when the device has no
 * adapter or Bluetooth is already on. Otherwise it shows a dialog that cannot be cancelled, so the
 * flow continues only after the user taps one of its two buttons.
 */
package com.cyrozo.ixrodex.beacon

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent

import androidx.appcompat.app.AlertDialog

/** Beacons locate the user, so Bluetooth should be on; the user may go on without it. */
class CxBeacon private constructor() {

    abstract class OnVerifyBluetooth {
        abstract fun onNext()
    }

    fun verifyBluetooth(activity: Activity, callback: OnVerifyBluetooth) {
        @Suppress("DEPRECATION")
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // A null adapter means the device has no Bluetooth, so there is nothing to ask for.
        if (adapter == null || adapter.isEnabled) {
            callback.onNext()
            return
        }
        AlertDialog.Builder(activity)
            .setMessage("Bluetooth is off. Turn it on so that the app can find your location.")
            .setCancelable(false)
            .setPositiveButton("Turn on") { _, _ ->
                activity.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                // onNext runs right after the enable request is sent and does not wait for the
                // user's answer, so Bluetooth may still be off here.
                callback.onNext()
            }
            .setNegativeButton("Not now") { _, _ -> callback.onNext() }
            .show()
    }

    companion object {
        private val beacon = CxBeacon()

        @JvmStatic
        fun CB() = beacon
    }
}
