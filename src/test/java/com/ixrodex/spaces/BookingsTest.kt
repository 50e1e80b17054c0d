/*
 * Exercises the bookings tab, with room events and desk reservations seeded straight through
 * SpacesApi before the screen opens. The test reads the lists inside the child pages of
 * BookingsFragment. It covers switching days, pull to refresh, the rooms and desks pages, a
 * recreated activity, and the organizer's detail page with its participants, route to the map,
 * edit and cancel. Changes made on screen are checked again through SpacesApi listEvents, so the
 * assertions see the server's state, not only the UI.
 */
package com.ixrodex.spaces

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.ixrodex.R
import com.ixrodex.map.MapActivity
import com.ixrodex.spaces.book.rooms.BookFragment
import com.ixrodex.spaces.bookings.detail.RoomDetailFragment
import com.ixrodex.spaces.bookings.home.BookingsFragment
import com.ixrodex.spaces.bookings.home.list.*
import com.ixrodex.spaces.source.SpacesApi
import com.melvetix.common.ext.toEpochMilli
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

/** My meetings and a meeting's detail. */
class BookingsTest : SpacesTestBase() {
    /**
     * Midnight today in the system zone; bookings sit at hour offsets from it, so each one falls
     * on the first or the second day tab.
     */
    private val today = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS)

    /**
     * Pages are child fragments, so a list is found by its page class rather than by a view id;
     * first throws if that page does not exist yet.
     */
    private fun list(bookings: BookingsFragment, page: Class<*>) =
        bookings.childFragmentManager.fragments.first { page.isInstance(it) }.requireView() as RecyclerView

    /**
     * Reads only the summary view of each row.
     */
    private fun summaries(rv: RecyclerView) = rowTexts(rv, R.id.spaces_bookings_room_summary)

    @Test
    fun myMeetingsShowTheChosenDaysRoomBookingsAndDeskReservations() {
        book("everest@rooms.example.com", today.plusHours(9), 30, "Standup")
        book("denali@rooms.example.com", today.plusDays(1).plusHours(10), 60, "Review")
        // Reserves desk d2 from 8 AM to 5 PM today, which the desks page later shows as one row.
        SpacesApi.desks.insertEvent("d2", today.plusHours(8).toEpochMilli(), today.plusHours(17).toEpochMilli()).blockingGet()
        val a = open()
        val bookings = tab(a, 2) as BookingsFragment
        val days = a.findViewById<TabLayout>(R.id.spaces_bookings_date_selector)
        // Six day tabs; tab 0 holds today's 9 AM booking and tab 1 tomorrow's 10 AM booking.
        assertEquals(6, days.tabCount)
        val rooms = list(bookings, BookingsRoomsFragment::class.java)
        waitFor { summaries(rooms) == listOf("Standup") }
        days.getTabAt(1)!!.select()
        waitFor { summaries(rooms) == listOf("Review") }
        days.getTabAt(0)!!.select()
        waitFor { summaries(rooms) == listOf("Standup") }

        // Pulling to refresh shows a booking made elsewhere.
        book("fuji@rooms.example.com", today.plusHours(11), 30, "Lunch talk")
        // The refresh listener is a private field, so it is read by reflection and called directly
        // instead of simulating a pull gesture.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(a.findViewById(R.id.spaces_calendar_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The booking added at 11 AM appears after the 9 AM one.
        waitFor { summaries(rooms) == listOf("Standup", "Lunch talk") }

        val pages = a.findViewById<TabLayout>(R.id.spaces_bookings_selector)
        assertEquals(listOf("My Meetings", "My Desks"), (0..1).map { pages.getTabAt(it)!!.text.toString() })
        pages.getTabAt(1)!!.select()
        // A desk row joins the desk name and its time span with three spaces.
        waitFor { rowTexts(list(bookings, BookingsDesksFragment::class.java)) == listOf("Desk N1-02   8:00 AM - 5:00 PM") }
    }

    @Test
    fun aRecreatedScreenReloadsAndSelectsThePagesItShows() {
        book("everest@rooms.example.com", today.plusHours(9), 30, "Standup")
        tab(open(), 2)
        // Recreates the activity; the new instance is taken from controller.get() because the old
        // one is destroyed.
        controller.recreate()
        val a = controller.get()
        val bookings = tab(a, 2) as BookingsFragment
        waitFor { summaries(list(bookings, BookingsRoomsFragment::class.java)) == listOf("Standup") }
        // Selecting calendar 1 through SpacesFragment is expected to move the page selector to its
        // second tab.
        spaces(a).selectCalendar(1)
        waitFor { a.findViewById<TabLayout>(R.id.spaces_bookings_selector).selectedTabPosition == 1 }
    }

    @Test
    fun theOrganizerSeesGoesToTheRoomEditsAndCancels() {
        val start = today.plusDays(1).plusHours(9)
        // Booked at 9 AM tomorrow by the signed-in user with one extra attendee, so the detail is
        // reached through day tab 1.
        book("everest@rooms.example.com", start, 30, "Standup", "bob@example.com")
        val a = open()
        val rooms = list(tab(a, 2) as BookingsFragment, BookingsRoomsFragment::class.java)
        // Reopens the detail page from the list; it is called again later because saving an edit
        // closes both the form and the detail.
        val detail = {
            a.findViewById<TabLayout>(R.id.spaces_bookings_date_selector).getTabAt(1)!!.select()
            waitFor { summaries(rooms).size == 1 }
            rows(rooms)[0].findViewById<View>(R.id.spaces_bookings_room_detail).performClick()
            top<RoomDetailFragment>(a).requireView().also { v -> waitFor { "Room: Everest" in texts(v) } }
        }
        var page = detail()
        assert(texts(page).containsAll(listOf("Standup", "North Tower, Floor 1", "Campus: North Campus")))
        // Participants list the organizer first, then the invited attendee.
        assertEquals(listOf(alice, "bob@example.com"), rowTexts(page.findViewById(R.id.spaces_bookings_room_detail_participants)))

        page.findViewById<View>(R.id.spaces_bookings_room_detail_go).performClick()
        // The go button starts MapActivity; the started intent is built into a real activity to
        // check that it shows the room's floor and name.
        val map = Robolectric.buildActivity(MapActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        waitFor { texts(map.findViewById(android.R.id.content)) == listOf("North Campus, Floor 1", "Everest") }

        page.findViewById<View>(R.id.spaces_bookings_room_detail_edit).performClick()
        val form = top<BookFragment>(a).requireView()
        assert("Update" in texts(form))
        form.findViewById<EditText>(R.id.spaces_book_title).setText("Standup moved")
        form.findViewById<View>(R.id.spaces_book_submit).performClick()
        ok(string(R.string.spaces_book_succeeded_updated))
        // After the update message is confirmed, both the form and the detail leave the fragment
        // manager.
        waitFor { a.supportFragmentManager.fragments.none { it is RoomDetailFragment || it is BookFragment } }
        // Reads the signed-in user's events in the booked hour straight from the server.
        val events = { SpacesApi.rooms.listEvents(alice, start.toEpochMilli(), start.plusHours(1).toEpochMilli()).blockingGet() }
        assertEquals("Standup moved", events().single().summary)

        page = detail()
        page.findViewById<View>(R.id.spaces_bookings_room_detail_cancel).performClick()
        (dialog(string(R.string.spaces_detail_cancel_confirm)) as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { a.supportFragmentManager.fragments.none { it is RoomDetailFragment } }
        assertEquals(0, events().size)
    }
}
