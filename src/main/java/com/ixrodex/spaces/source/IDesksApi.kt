/*
 * Declares desk reservation calls as RxJava Singles: listing, inserting, updating and deleting
 * reservations, and querying seat availability for seat ids over a start and end range.
 */
package com.ixrodex.spaces.source

import com.ixrodex.spaces.source.calendar.entity.SeatsAvailableEntity
import com.ixrodex.spaces.source.entites.SeatsEventEntity

import io.reactivex.Single

interface IDesksApi {
    fun listEvent(): Single<MutableList<SeatsEventEntity>>
    fun insertEvent(seatId: String, start: Long, end: Long): Single<Boolean>
    fun deleteEvent(reservationId: String): Single<Boolean>
    fun updateEvent(reservationId: String, start: Long, end: Long): Single<Boolean>
    fun freeBusy(seatIds: String, start: Long, end: Long): Single<MutableList<SeatsAvailableEntity>>
}
