/*
 * Maps a server array of event objects through transformTime and EventMapper, keeps those that
 * overlap the window and sorts them by start.
 */
package com.ixrodex.spaces.source

import com.google.gson.JsonArray
import com.ixrodex.spaces.source.entites.EventEntity
import io.reactivex.functions.Function

/** Events of the array that overlap start..end (epoch milliseconds), earliest first. */
class EventsInRangeMapper(private val api: RoomsApi, private val start: Long, private val end: Long) :
    Function<JsonArray, List<EventEntity>> {
    /**
     * Both bounds are strict: an event that ends exactly at start, or starts exactly at end, is
     * dropped.
     */
    override fun apply(array: JsonArray): List<EventEntity> = array
        .map { EventMapper(api).invoke(api.transformTime(it.asJsonObject)) }
        .filter { it.startTime < end && it.endTime > start }
        .sortedBy { it.startTime }
}
