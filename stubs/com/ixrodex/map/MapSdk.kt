// Stand-in for the device's indoor location (the Meridian SDK's location provider behind CXMap.sdk),
// which needs the vendor SDK and beacons. It reports a fix only when the system property
// ixrodex.location.mapId names a floor (map id); otherwise the failure callback runs.
package com.ixrodex.map

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.arubanetworks.meridian.location.EditorKey
import com.arubanetworks.meridian.location.MeridianLocation

class MapSdk {
    /** Answers once, on the main thread. */
    fun userLocation(context: Context, onLocation: (MeridianLocation) -> Unit, onFailure: () -> Unit) {
        val mapId = System.getProperty("ixrodex.location.mapId")
        Handler(Looper.getMainLooper()).post {
            if (mapId.isNullOrEmpty()) onFailure() else onLocation(MeridianLocation(EditorKey(mapId)))
        }
    }
}
