package com.ixrodex

import android.util.Log

/** Event tracking: recorded in the log; no analytics service is used. */
object CxMetrics {
    fun tracking(id: Int, vararg labels: String) {
        Log.i("CxMetrics", "event $id ${labels.joinToString()}")
    }
}
