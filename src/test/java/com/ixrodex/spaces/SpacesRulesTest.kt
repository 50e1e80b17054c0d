/*
 * Tests two units without the full screen flow: RoomsStateMapper, which merges map rooms with
 * server answers, and the wheels of DateTimeSelector. The mapper test checks sorting by name and
 * that a room with no answer comes back as an error carrying its name. The selector test checks
 * the values shown, a pick across the year end, and a time before the start being held at the
 * start.
 */
package com.ixrodex.spaces

import androidx.appcompat.app.AlertDialog
import android.view.ContextThemeWrapper
import android.widget.NumberPicker
import com.ixrodex.R
import com.ixrodex.spaces.map.RoomsStateMapper
import com.ixrodex.spaces.map.entities.SpacesMapRoomEntity
import com.ixrodex.spaces.source.entites.RoomEntity
import com.ixrodex.widget.wheel.date.DateTimeSelector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/** Rules the Spaces screens rest on: room states on the map and the date-time wheels. */
class SpacesRulesTest : SpacesTestBase() {

    @Test
    fun aMapRoomWithoutAnAnswerIsAnErrorNamedAfterItAndRoomsAreSortedByName() {
        // Listed out of order, and only r1 gets an answer below.
        val rooms = arrayListOf(SpacesMapRoomEntity("r9", "Zermatt"), SpacesMapRoomEntity("r1", "Everest"))
        val answered = RoomEntity().apply { placeMarkId = "r1"; resourceName = "Everest"; isBusy30 = true }
        // Answers are matched by id: answered carries r1's placeMarkId.
        val result = RoomsStateMapper(rooms).apply(listOf(answered))
        assertEquals(listOf("Everest", "Zermatt"), result.map { it.room_name })
        assertEquals(listOf(false, true), result.map { it.room.isError })
        assertEquals("Zermatt", result[1].room.resourceName)
        assertEquals(true, result[0].room.isBusy30)
    }

    @Test
    fun theWheelsShowTheSelectionAndGiveBackTheTimeSetWithinStartAndEnd() {
        val zone = ZoneId.systemDefault()
        val start = ZonedDateTime.of(2026, 12, 30, 9, 0, 0, 0, zone)
        var done: ZonedDateTime? = null
        // Builds and shows a selector spanning five days from start, keeping the chosen time in
        // done.
        val open = { selected: ZonedDateTime ->
            DateTimeSelector().start(start).end(start.plusDays(5)).selected(selected).onDone { done = it }
                .build(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).apply { show() }
        }
        var d = open(ZonedDateTime.of(2026, 12, 31, 15, 45, 0, 0, zone))
        // The wheels in layout order: day, hour, minute, AM/PM.
        val wheels = { d: AlertDialog -> d.window!!.decorView.all().filterIsInstance<NumberPicker>() }
        assertEquals(listOf("Thu, Dec 31", "3", "45", "PM"), wheels(d).map { it.displayedValues[it.value] })
        assertEquals(6, wheels(d)[0].displayedValues.size) // Dec 30 .. Jan 4
        wheels(d)[0].value = 2 // across the year: Jan 1
        // Hour index 11 is 12 o'clock, which with AM is midnight.
        wheels(d)[1].value = 11 // 12 o'clock
        wheels(d)[3].value = 0 // AM
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { true }
        // Day index 2 is the first day of the next year; 12 AM gives 00:45, with the minute left
        // as it was.
        assertEquals(ZonedDateTime.of(2027, 1, 1, 0, 45, 0, 0, zone), done)

        d = open(start.plusHours(2))
        // 8 AM on the first day is before the 9 AM start, so the value given back is start itself.
        wheels(d)[1].value = 7 // 8 AM on the first day, before start
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { true }
        assertEquals(start, done)
    }
}
