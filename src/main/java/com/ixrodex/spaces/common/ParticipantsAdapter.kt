package com.ixrodex.spaces.common

import com.ixrodex.spaces.source.entites.Attendee

/** Participants by email; when editable, a tap on a row removes that participant from the list. */
class ParticipantsAdapter(private val editable: Boolean = false) :
    TextAdapter<Attendee>({ if (editable) "${it.email}   ✕" else it.email }) {
    private var list: MutableList<Attendee> = ArrayList()

    fun setEntities(list: MutableList<Attendee>) {
        this.list = list
        items = list
    }

    fun setData(list: MutableList<Attendee>) = setEntities(list)

    override fun onItemClick(item: Attendee) {
        if (editable) {
            list.remove(item)
            notifyDataSetChanged()
        }
    }
}
