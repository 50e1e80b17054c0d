/*
 * Adds one tab per day, selects the first, and maps each later tab choice back to its day by tab
 * position.
 */
package com.ixrodex.spaces.bookings.home

import com.google.android.material.tabs.TabLayout
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/** The days as tabs ("Mon 17"); choosing one reports that day. */
class DateSelectorAdapter(selector: TabLayout, private val days: List<ZonedDateTime>) {
    private var onSelected: (ZonedDateTime) -> Unit = {}

    init {
        days.forEach { selector.addTab(selector.newTab().setText(it.format(DateTimeFormatter.ofPattern("EEE d"))), false) }
        // The first tab is selected before the listener is added, so the first day does not fire
        // onSelected. Positions match days only if the TabLayout had no tabs before.
        selector.getTabAt(0)?.select()
        selector.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = onSelected(days[tab.position])
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    fun setOnSelectedListener(l: (ZonedDateTime) -> Unit) {
        onSelected = l
    }
}
