/*
 * Walks the universal search page through one scenario. It waits for the full list and narrows it
 * by typing queries. It checks that tapping a row opens MapActivity on that row's placemark. It
 * checks that a row's schedule button either reports a desk unavailable or opens a room's booking
 * popup. Each step reads rows(list)[0] again because a new query replaces the rows, so the first
 * row is the first match of the text just typed.
 */
package com.ixrodex.universal

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.R
import com.ixrodex.map.MapActivity
import com.ixrodex.redirect.SimpleRouter
import com.ixrodex.spaces.SpacesTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The universal search page. */
class UniversalSearchTest : SpacesTestBase() {

    @Test
    fun rowsOpenThePlacemarkOnTheMapAndScheduleARoomOrTellADeskIsUnavailable() {
        val a = open(SimpleRouter.P_UNIVERSAL_SEARCH)
        assertEquals("Search", title(a))
        val list = a.findViewById<RecyclerView>(R.id.universal_search_list)
        val query = a.findViewById<EditText>(R.id.universal_search_query)
        // The rows fill in later, so the test waits for all seven before filtering; with the query
        // "n1" two desks remain.
        waitFor { rows(list).size == 7 }
        query.setText("n1")
        assertEquals(listOf("Desk N1-01", "Desk N1-02"), rowTexts(list, R.id.universal_search_desks_title))

        rows(list)[0].performClick()
        val map = shadowOf(a).nextStartedActivity
        assertEquals(MapActivity::class.java.name, map.component!!.className)
        assertEquals("d1", map.getStringExtra("placemark"))

        // The first "n1" row, Desk N1-01, is the one whose schedule button must report it
        // unavailable.
        rows(list)[0].findViewById<View>(R.id.universal_search_desks_schedule).performClick()
        val unavailable = dialog(string(R.string.spaces_map_book_unavailable))
        unavailable.findViewById<View>(R.id.spaces_map_popup_close).performClick()
        assertFalse(unavailable.isShowing)

        query.setText("everest")
        rows(list)[0].findViewById<View>(R.id.universal_search_desks_schedule).performClick()
        val popup = dialog(string(R.string.spaces_book_now))
        assertEquals(listOf("Everest", "Campus: Tech Summit 2026", "North Tower, Floor 1", "Capacity: 8"),
            listOf(R.id.spaces_map_popup_title, R.id.spaces_map_popup_campus, R.id.spaces_map_popup_location, R.id.spaces_map_popup_capacity)
                .map { texts(popup.findViewById(it)).single() })
        assertEquals(true, popup.findViewById<View>(R.id.spaces_map_book_30).isShown)
    }
}
