/*
 * Drives the map tab against the test server and checks what it shows. One room is booked an hour
 * after the current half-hour slot, then the tab is opened. The test checks the room rows, the
 * floor name and the slot label, then the popup's booking lengths, the booking form that a length
 * opens, and stepping the slot forward and back. Expected times go through the app's own
 * formatter, so the strings match the zone and locale of the run.
 */
package com.ixrodex.spaces

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.R
import com.ixrodex.spaces.book.rooms.BookFragment
import com.ixrodex.utils.AppTime
import com.melvetix.common.ext.toEpochMilli
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.ZonedDateTime

/** The availability map of the default floor. */
class AvailabilityMapTest : SpacesTestBase() {
    /**
     * Formats through AppTime as the screens do, so expected labels follow the same zone; the
     * default pattern gives the map's slot label, such as 9:00 AM.
     */
    private fun f(t: ZonedDateTime, pattern: String = "h:mm a") = AppTime.format(t.toEpochMilli(), pattern)

    @Test
    fun slotRoomsAndAPopupWithTheLengthsTheBusyFlagsAllow() {
        // slot() waits out the last seconds of a slot, so the screen opened below starts in the
        // same half hour that t names.
        val t = slot()
        // Booked from 60 to 120 minutes after t, so only lengths that reach past t+60 clash with
        // it.
        book("everest@rooms.example.com", t.plusMinutes(60), 60, "Later")
        val a = open()
        tab(a, 0)
        val rooms = a.findViewById<RecyclerView>(R.id.spaces_map_rooms)
        // Rooms load asynchronously, so the test polls until both rows show.
        waitFor { rowTexts(rooms) == listOf("Everest", "Kilimanjaro") }
        waitFor { texts(a.findViewById(R.id.spaces_map_floor)) == listOf("North Campus, Floor 1") }
        val time = a.findViewById<TextView>(R.id.spaces_map_time)
        assertEquals("${f(t)} - ${f(t.plusMinutes(30))}", time.text.toString())

        // Everest is booked from an hour on: 30 and 60 minutes can be booked, 90 and 120 cannot.
        rows(rooms)[0].performClick()
        val popup = dialog("Everest")
        val lengths = listOf(R.id.spaces_map_book_30, R.id.spaces_map_book_60, R.id.spaces_map_book_90, R.id.spaces_map_book_120)
        // isShown counts a button only if it and every parent are visible.
        assertEquals(listOf(true, true, false, false), lengths.map { popup.findViewById<View>(it).isShown })
        popup.findViewById<View>(R.id.spaces_map_book_60).performClick()
        // top waits until the form is the last fragment, then idles one more second before it is
        // read.
        val form = top<BookFragment>(a).requireView()
        assertEquals("Room: Everest", form.findViewById<TextView>(R.id.spaces_book_room).text.toString())
        val day = "MMM dd, h:mm a"
        // The form shows the chosen 60 minutes as a span with the day, starting at the slot start.
        assertEquals("${f(t, day)} - ${f(t.plusMinutes(60), day)}", form.findViewById<TextView>(R.id.spaces_book_date).text.toString())

        // Leaves the form so the map's next and previous buttons are on screen again; each press
        // moves the label by one 30-minute slot.
        a.onBackPressed()
        a.findViewById<View>(R.id.spaces_map_next).performClick()
        assertEquals("${f(t.plusMinutes(30))} - ${f(t.plusMinutes(60))}", time.text.toString())
        a.findViewById<View>(R.id.spaces_map_previous).performClick()
        assertEquals("${f(t)} - ${f(t.plusMinutes(30))}", time.text.toString())
    }
}
