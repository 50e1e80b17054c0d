/*
 * Shows a list of selectable tags in a RecyclerView, one MenuViewHolder per row. Tapping a row
 * flips that tag's selected flag and keeps the "All Groups" entry in step with the others, then
 * calls the subclass's onItemClick and redraws every row. Selection state lives in the beans
 * passed in, so the caller's list sees each change.
 */
package com.cyrozo.ixrodex.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.v6.data.response.SendNotificationInfo
import com.cyrozo.ixrodex.R

abstract class MenuAdapter(private val tagItemList: ArrayList<SendNotificationInfo.ParticipantTypeBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun onItemClick(tagItem: SendNotificationInfo.ParticipantTypeBean)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_second_menu, parent, false))
    }

    override fun getItemCount(): Int {
        return tagItemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MenuViewHolder
        val tagItem = tagItemList[position]
        viewHolder.name.text = tagItem.name
        viewHolder.itemView.setOnClickListener {
            tagItem.selected = !tagItem.selected!!
            // Toggling "All Groups" copies its new value to every entry. For example, with three
            // other tags and two selected, switching it on selects all four.
            if (tagItem.name == "All Groups") {
                tagItemList.forEach {
                    it.selected = tagItem.selected
                }
            } else {
                // The first entry is "All Groups": it is selected only when every other group is selected
                tagItemList[0].selected = tagItemList.filter { tag->tag.name != "All Groups" }
                    .filter {tag->tag.selected!!}.size == tagItemList.size - 1
            }

            onItemClick(tagItem)

            // A full refresh is used because one tap can change the flags of many rows.
            notifyDataSetChanged()
        }
        selectedItem(viewHolder.selectBox, tagItem.selected!!)
    }

    private fun selectedItem(select:View, isSelected:Boolean) {
        if (isSelected) {
            select.setBackgroundResource(R.drawable.agenda_group_selected)
        } else {
            select.setBackgroundResource(R.drawable.agenda_group_unselected)
        }
    }
}
