package com.ixrodex.spaces.bookings.home.list

import io.reactivex.Single

/** A page of My meetings: reloads the bookings of start..end (epoch milliseconds); true when loaded. */
interface IBookings {
    fun notifyChangeData(force: Boolean, start: Long, end: Long): Single<Boolean>
}
