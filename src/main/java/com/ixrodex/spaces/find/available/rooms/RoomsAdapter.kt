/*
 * Shows available rooms in a RecyclerView, binding each RoomEntity's name, building, floor and
 * capacity to a row and reporting taps through onItemClick. setData swaps the whole list and
 * redraws every row.
 */
package com.ixrodex.spaces.find.available.rooms

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.R
import com.ixrodex.spaces.source.entites.RoomEntity
import com.melvetix.common.ext.inflate
import kotlinx.android.synthetic.main.spaces_find_available_rooms_item.view.*

class RoomsAdapter : RecyclerView.Adapter<RoomsAdapter.ItemHolder>() {
    private var entities: List<RoomEntity> = ArrayList()

    fun setData(entities: List<RoomEntity>) {
        this.entities = entities
        // This redraws every row with no diffing. The adapter holds the caller's list itself, so
        // later outside changes appear only after another notify.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomsAdapter.ItemHolder {
        return ItemHolder(
            parent.inflate(
                R.layout.spaces_find_available_rooms_item,
                attachToRoot = false
            )
        )
    }

    override fun getItemCount(): Int = entities.size

    override fun onBindViewHolder(holder: RoomsAdapter.ItemHolder, position: Int) {
        holder.onBind(
            entities[position]
        )
    }

    // The default does nothing, so taps are ignored until a handler is assigned.
    var onItemClick: (RoomEntity) -> Unit = {}

    inner class ItemHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun onBind(entity: RoomEntity) {
            itemView.spaces_find_rooms_item_name.text = entity.resourceName
            // The building and floor names go into views whose ids are the desk-named ones from
            // the shared layout.
            itemView.spaces_find_desks_location.text = entity.buildingName
            itemView.spaces_find_desks_available_state.text = entity.floorName
            // The capacity is formatted into the spaces_Capacity string resource.
            itemView.spaces_find_rooms_item_capacity.text =
                view.context.getString(R.string.spaces_Capacity, entity.capacity)

            // The lambda reads onItemClick when the row is tapped, so a handler assigned after
            // binding still takes effect.
            view.setOnClickListener { onItemClick(entity) }

        }


    }

}
