/*
 * Calls the Rooms and Desks clients of SpacesApi directly against the test server, blocking on
 * each Single, with no screen opened. Every time used is a number of minutes after t, turned into
 * epoch milliseconds by ms.
 */
package com.ixrodex.spaces

import com.ixrodex.spaces.source.SpacesApi
import com.melvetix.common.ext.toEpochMilli
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Rooms and Desks API calls against the server, with the rules they rest on. */
class SpacesApiTest : SpacesTestBase() {
    /**
     * One day after the current half-hour slot, so every time used lies in the future.
     */
    private val t = slot().plusDays(1)
    private fun ms(minutes: Long) = t.plusMinutes(minutes).toEpochMilli()

    @Test
    fun roomsCallsStoreListUpdateAndDeleteAndFreeBusySetsTheBusyFlags() {
        val rooms = SpacesApi.rooms
        val sync = book("everest@rooms.example.com", t.plusMinutes(60), 30, "Sync", "bob@example.com")
        assertEquals(ms(60) to ms(90), sync.startTime to sync.endTime)

        // Busy times come back in milliseconds; a booking 60..90 minutes on leaves 30 and 60 free.
        val (everest, kili) = rooms.freeBusy(ms(0), ms(120), listOf("r1", "r2")).blockingGet()
        assertEquals(listOf(ms(60) to ms(90)), everest.busy_time.map { it.start to it.end })
        // Each flag says whether that many minutes from the window start hit a busy time: 0..60
        // only touches the booking at 60, while 0..90 overlaps it.
        assertEquals(listOf(false, false, true, true), with(everest) { listOf(isBusy30, isBusy60, isBusy90, isBusy120) })
        assertEquals(listOf(false, false, false, false), with(kili) { listOf(isBusy30, isBusy60, isBusy90, isBusy120) })

        // listEvents keeps the events that overlap the window; touching it is not overlapping.
        assertEquals(emptyList<String>(), rooms.listEvents(alice, ms(0), ms(60)).blockingGet().map { it.summary })
        // Listing as the attendee finds the event as well.
        assertEquals(listOf("Sync"), rooms.listEvents("bob@example.com", ms(0), ms(61)).blockingGet().map { it.summary })
        val event = rooms.getEvent(alice, sync.eventId).blockingGet()
        assertEquals(listOf(alice, "bob@example.com"), event.attendees.map { it.email })
        assertEquals("Everest", event.rooms.single().resourceName)

        event.summary = "Sync 2"
        assertEquals("Sync 2", rooms.updateEvent(alice, event).blockingGet().summary)
        assertEquals("Sync 2", rooms.getEvent(alice, sync.eventId).blockingGet().summary)
        // Delete answers true once, then false for an id that is already gone.
        assertEquals(true, rooms.deleteEvent(alice, sync.eventId).blockingGet())
        assertEquals(false, rooms.deleteEvent(alice, sync.eventId).blockingGet())
        assertEquals(0, rooms.listEvents(alice, ms(0), ms(120)).blockingGet().size)
    }

    @Test
    fun desksCallsReserveListMoveAndFreeDesks() {
        val desks = SpacesApi.desks
        assertEquals(true, desks.insertEvent("d1", ms(0), ms(60)).blockingGet())
        // An overlapping reservation of the same desk is refused with false.
        assertEquals(false, desks.insertEvent("d1", ms(30), ms(90)).blockingGet())
        // Only desk ids get an entry, so r1 yields none; d1 is held during 30..45, d2 is free.
        assertEquals(listOf("Desk N1-01" to false, "Desk N1-02" to true),
            desks.freeBusy("d1,d2,r1", ms(30), ms(45)).blockingGet().map { it.name to it.available })
        val reservation = desks.listEvent().blockingGet().single()
        assertEquals(listOf("d1", "Desk N1-01"), listOf(reservation.seatId, reservation.seatName))
        assertEquals(ms(0) to ms(60), reservation.start to reservation.end)
        // Moving a reservation keeps its id.
        assertEquals(true, desks.updateEvent(reservation.id, ms(120), ms(180)).blockingGet())
        assertEquals(ms(120), desks.listEvent().blockingGet().single().start)
        assertEquals(true, desks.deleteEvent(reservation.id).blockingGet())
        assertEquals(0, desks.listEvent().blockingGet().size)
    }
}
