/*
 * Reacts to a finished booking by moving the spaces screen to its bookings tab and first calendar.
 * It reaches the SpacesFragment through four outer links.
 */
package com.ixrodex.spaces

import com.ixrodex.R
import com.ixrodex.spaces.bookings.home.BookingsFragment
import com.ixrodex.spaces.source.entites.EventEntity
import com.google.android.material.tabs.TabLayout
import io.reactivex.functions.Consumer

internal class OnBookedResult(val outer: OnSupportVisibleShow) : Consumer<EventEntity> {

    override fun accept(result: EventEntity) {
        outer.outer.outer.outer.runOnSpacesVisible {
            outer.outer.outer.outer.view?.findViewById<TabLayout>(R.id.spaces_footer)?.getTabAt(2)?.select()
        }
        // Runs at once, while the tab switch above waits until the screen is visible.
        val bookings = outer.outer.outer.outer.mFragments[2].page as BookingsFragment
        bookings.selectCalendar(0)
    }
}
