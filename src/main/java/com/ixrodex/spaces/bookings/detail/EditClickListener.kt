package com.ixrodex.spaces.bookings.detail

import android.view.View
import com.ixrodex.spaces.book.rooms.BookFragment
import com.ixrodex.spaces.source.entites.EventEntity

/** Edit: the booking form for the event; once updated, the detail page (now out of date) closes too. */
class EditClickListener(
    private val fragment: RoomDetailFragment,
    private val entity: EventEntity,
    private val isOrganizer: Boolean,
    view: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!isOrganizer) return
        fragment.start(BookFragment.instance(true, entity).apply { onBookedResult { fragment.pop() } })
    }
}
