/*
 * Drives the find tab and the booking form it leads to. Bookings and desk reservations are seeded
 * through SpacesApi, a search is run from the find tab, and the free rooms and desks it lists are
 * checked, then narrowed by a keyword. The form tests cover the default title, the empty-title and
 * clash messages, adding and removing participants, adding a meeting link, and the start and end
 * wheels. Each form test then reads the stored event back from the server to confirm what was
 * saved.
 */
package com.ixrodex.spaces

import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixrodex.R
import com.ixrodex.spaces.book.rooms.BookFragment
import com.ixrodex.spaces.source.SpacesApi
import com.melvetix.common.ext.toEpochMilli
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.ZonedDateTime

/** Finding a free space, then booking the room found. */
class FindAndBookTest : SpacesTestBase() {
    /**
     * At 10:12, slot() gives 10:00, so s is 10:30.
     */
    private val s = slot().plusMinutes(30) // Find's default window: the next half hour, for an hour

    @Test
    fun findListsFreeRoomsWithTheCapacityAndFreeDesksNarrowedByAKeyword() {
        // A five-hour booking that began an hour ago keeps Everest busy over the whole search
        // window, so it drops out of the free rooms.
        book("everest@rooms.example.com", ZonedDateTime.now().minusHours(1), 300, "All day")
        // Desk d1 is held from an hour before s to three hours after it, covering the window, so
        // only the other desks are free.
        SpacesApi.desks.insertEvent("d1", s.minusHours(1).toEpochMilli(), s.plusHours(3).toEpochMilli()).blockingGet()
        val a = open()
        tab(a, 1)
        val rooms = a.findViewById<RecyclerView>(R.id.spaces_find_rooms)
        val desks = a.findViewById<RecyclerView>(R.id.spaces_find_desks)
        // With a capacity of 6 the free rooms listed are Denali and Fuji.
        a.findViewById<EditText>(R.id.spaces_find_capacity).setText("6")
        a.findViewById<View>(R.id.spaces_find_search).performClick()
        // Rooms and desks load separately, so the wait holds until both lists are filled.
        waitFor { rowTexts(rooms, R.id.spaces_find_rooms_item_name) == listOf("Denali", "Fuji") && rowTexts(desks).size == 2 }
        assertEquals(listOf("Desk N1-02", "Desk S1-01"), rowTexts(desks))
        assertEquals("Capacity: 12", rowTexts(rooms, R.id.spaces_find_rooms_item_capacity)[0])
        // The keyword filters the results already loaded, with no new search: Den keeps Denali and
        // matches no desk name.
        a.findViewById<EditText>(R.id.spaces_find_keyword).setText("Den")
        assertEquals(listOf("Denali"), rowTexts(rooms, R.id.spaces_find_rooms_item_name))
        assertEquals(emptyList<String>(), rowTexts(desks))
    }

    @Test
    fun bookTheRoomFoundWithParticipantsAndZoomAfterAClashIsShown() {
        // Denali is taken from two hours after s, outside the default hour, so it is still listed
        // as free.
        book("denali@rooms.example.com", s.plusMinutes(120), 60, "Taken")
        val a = open()
        tab(a, 1)
        a.findViewById<View>(R.id.spaces_find_search).performClick()
        val rooms = a.findViewById<RecyclerView>(R.id.spaces_find_rooms)
        // Waits until the third row is Denali, then opens that row.
        waitFor { rowTexts(rooms, R.id.spaces_find_rooms_item_name).getOrNull(2) == "Denali" }
        rows(rooms)[2].performClick()
        val form = top<BookFragment>(a).requireView()
        val title = form.findViewById<EditText>(R.id.spaces_book_title)
        // A default title is filled in before the user types.
        assertEquals("Alice's Meeting", title.text.toString())
        assert(texts(form).containsAll(listOf("Room: Denali", "North Tower, Floor 2", "Capacity: 12", "Campus: Tech Summit 2026")))
        val submit = form.findViewById<View>(R.id.spaces_book_submit)
        // An empty title is refused with a message.
        title.setText("")
        submit.performClick()
        ok(string(R.string.spaces_book_title_empty))
        title.setText("Planning")

        form.findViewById<View>(R.id.spaces_book_select_participants).performClick()
        // Idles once so the participants dialog is attached before it is looked up by tag.
        waitFor { true }
        val add = (a.supportFragmentManager.findFragmentByTag("AddParticipantsDialog") as DialogFragment).requireView()
        listOf("bob@example.com", "carol@example.com").forEach {
            add.findViewById<EditText>(R.id.spaces_participants_email).setText(it)
            add.findViewById<View>(R.id.spaces_participants_add).performClick()
        }
        add.findViewById<View>(R.id.spaces_participants_done).performClick()
        val participants = form.findViewById<RecyclerView>(R.id.spaces_book_participants_container)
        waitFor { rowTexts(participants).size == 2 }
        // Tapping a participant row removes it; each row shows a ✕ after the address.
        rows(participants)[1].performClick() // removes carol
        assertEquals(listOf("bob@example.com   ✕"), rowTexts(participants))
        // Adds a meeting link, which is checked later in the saved description.
        form.findViewById<View>(R.id.spaces_book_add_zoom).performClick()

        // Stretching the end over the "Taken" booking is refused; the hour found is booked.
        val end = form.findViewById<View>(R.id.spaces_book_end_time)
        // An end 150 minutes after s overlaps the booking that starts at s+120, so the booking is
        // refused with the unavailable message.
        pick(end, s.plusMinutes(150), s)
        submit.performClick()
        ok(string(R.string.spaces_room_unavailable))
        // An end of s+60 keeps the hour found and the booking succeeds; the footer then moves to
        // the bookings tab.
        pick(end, s.plusMinutes(60), s)
        submit.performClick()
        ok(string(R.string.spaces_book_succeeded_booked))
        waitFor { a.findViewById<TabLayout>(R.id.spaces_footer).selectedTabPosition == 2 }
        assertEquals("Spaces", title(a))
        // Read as the attendee, so the event has to appear on that participant's calendar as well.
        val booked = SpacesApi.rooms.listEvents("bob@example.com", s.toEpochMilli(), s.plusMinutes(60).toEpochMilli()).blockingGet().single()
        assertEquals("Planning", booked.summary)
        // Attendees are the organizer plus the one remaining participant; the removed one is
        // absent.
        assertEquals(listOf(alice, "bob@example.com"), booked.attendees.map { it.email })
        assert("https://zoom.us" in booked.description)
    }

    @Test
    fun aStartPickedPastTheEndMovesTheEndAnHourOn() {
        val a = open()
        tab(a, 1)
        a.findViewById<View>(R.id.spaces_find_search).performClick()
        val rooms = a.findViewById<RecyclerView>(R.id.spaces_find_rooms)
        waitFor { rows(rooms).isNotEmpty() }
        rows(rooms)[0].performClick()
        val form = top<BookFragment>(a).requireView()
        // The day wheel is counted from yesterday, the from argument; the new start s+2h lies past
        // the default end of s+60.
        pick(form.findViewById(R.id.spaces_book_start_time), s.plusHours(2), ZonedDateTime.now().minusDays(1))
        form.findViewById<View>(R.id.spaces_book_submit).performClick()
        ok(string(R.string.spaces_book_succeeded_booked))
        val booked = SpacesApi.rooms.listEvents(alice, s.toEpochMilli(), s.plusHours(4).toEpochMilli()).blockingGet().single()
        // The end moved to one hour after the new start, giving s+2h to s+3h.
        assertEquals(s.plusHours(2).toEpochMilli() to s.plusHours(3).toEpochMilli(), booked.startTime to booked.endTime)
    }
}
