package com.ixrodex.spaces.common

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.spaces.source.entites.Attendee
import com.melvetix.common.ext.inflate

/** Participants by email; when editable, a tap on a row removes that participant from the list. */
class ParticipantsAdapter(private val editable: Boolean = false) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var list: MutableList<Attendee> = ArrayList()

    fun setEntities(list: MutableList<Attendee>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setData(list: MutableList<Attendee>) = setEntities(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(parent.inflate(android.R.layout.simple_list_item_1)) {}

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val attendee = list[position]
        (holder.itemView as TextView).apply {
            text = if (editable) "${attendee.email}   ✕" else attendee.email
            setOnClickListener {
                if (editable) {
                    list.remove(attendee)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
