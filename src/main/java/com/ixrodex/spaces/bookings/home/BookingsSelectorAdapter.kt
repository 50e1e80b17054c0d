package com.ixrodex.spaces.bookings.home

import com.google.android.material.tabs.TabLayout

/** Names the tabs that setupWithViewPager made, one title per page. */
class BookingsSelectorAdapter(tabs: TabLayout, titles: List<String>) {
    init {
        titles.forEachIndexed { i, title -> tabs.getTabAt(i)?.text = title }
    }
}
