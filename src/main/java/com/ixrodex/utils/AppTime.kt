package com.ixrodex.utils

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

object AppTime {
    /** Epoch milliseconds in the device zone, e.g. format(t, "hh:mm a") = "09:30 AM". */
    @JvmStatic
    fun format(epochMillis: Long, pattern: String): String = Instant.ofEpochMilli(epochMillis)
        .atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern(pattern, Locale.US))
}
