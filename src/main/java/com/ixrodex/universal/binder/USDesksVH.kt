/*
 * Binds a universal-search result row for a desk or room placemark and builds the popup shown for
 * a room that cannot be booked. onBind acts only on Placemark entities: it picks an icon by type,
 * sets the title and attaches two click listeners, one for the whole row and one for the schedule
 * area. The schedule listener is given this holder as well as the placemark and hosting activity.
 * unavailableRoom gets the activity and room from its caller, shows an empty dialog first, then
 * fills an inflated popup view and sets it as the dialog's content.
 */
package com.ixrodex.universal.binder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixrodex.R
import com.ixrodex.map.entity.Placemark
import com.ixrodex.spaces.source.entites.RoomEntity
import com.ixrodex.utils.GlobalHelper
import com.melvetix.common.base.BasicActivity
import com.melvetix.common.bindImage
import com.melvetix.common.ext.color
import com.melvetix.common.ext.gone
import com.melvetix.common.ext.inflate
import com.melvetix.common.ext.setDimAmount
import com.melvetix.common.ext.string
import com.melvetix.common.ext.transparentBackground
import com.melvetix.common.ext.width
import com.melvetix.widget.dsl.onClick

class USDesksVH(val view: View) : USBasicVH(view) {

    companion object {
        fun create(parent: ViewGroup): USDesksVH {
            val view = parent.inflate(R.layout.universal_search_desks_item, false)
            return USDesksVH(view)
        }
    }

    override fun onBind(item: UniversalSearchData) {
        val pm = item.entity
        // Any other entity type leaves the row's views and listeners exactly as they were.
        if (pm is Placemark) {
            // Only the exact type "conference_room" gets the room icon, and every other value
            // falls back to the desk icon; the resource id is turned into a string for bindImage.
            val icon = if (pm.type == "conference_room") {
                R.drawable.universal_search_item_room
            } else {
                R.drawable.universal_search_item_desk
            }.toString()
            view.findViewById<ImageView>(R.id.universal_search_desks_image).bindImage(icon)
            view.findViewById<TextView>(R.id.universal_search_desks_title).text = pm.name ?: ""
            // When the context is not a BasicActivity, binding stops after the title, and
            // listeners set on this view earlier are not replaced.
            val activity = view.context as? BasicActivity ?: return
            view.setOnClickListener(DeskItemClickListener(activity, pm))
            view.findViewById<LinearLayout>(R.id.universal_search_desks_schedule)
                .setOnClickListener(DeskScheduleClickListener(this, pm, activity))
        }
    }

    internal fun unavailableRoom(activity: BasicActivity, room: RoomEntity) {
        // The dialog is shown before it has content, and its styling helpers run on the shown
        // dialog; the real content is only attached by setContentView at the end.
        val dialog = AlertDialog.Builder(activity)
            .show()
            .transparentBackground()
            .width(0.8f)
            .setDimAmount(0.256f)
        val view = activity.inflate(R.layout.spaces_map_book_popup, null, false)
        view.findViewById<TextView>(R.id.spaces_map_popup_title).text = room.resourceName
        view.findViewById<ImageView>(R.id.spaces_map_popup_close)
            .onClick(UnavailableRoomCloseAction(room, dialog, activity))
        view.findViewById<TextView>(R.id.spaces_map_popup_campus).text = activity.string(R.string.spaces_Campus, GlobalHelper.getMeeting()?.name ?: "")
        // Empty names become "-", so an empty building name with floor "2" is formatted from "-"
        // and "2" rather than leaving a blank slot.
        val buildingName = (if (room.buildingName.isEmpty()) "-" else room.buildingName)
        val floorName = (if (room.floorName.isEmpty()) "-" else room.floorName)
        view.findViewById<TextView>(R.id.spaces_map_popup_location).text = activity.getString(R.string.spaces_building_floor, buildingName, floorName)
        view.findViewById<TextView>(R.id.spaces_map_popup_capacity).text = activity.getString(R.string.spaces_Capacity, room.capacity)
        try {
            // Null featureInstances yields "", and each feature name goes on its own line.
            view.findViewById<TextView>(R.id.spaces_map_popup_amenities).text = room.featureInstances?.joinToString(separator = "\n") { f ->
                f.feature.name
            } ?: ""
        } catch (e: Exception) {
            // Any exception here is only printed, and the amenities text keeps whatever the
            // inflated layout had.
            e.printStackTrace()
        }
        // The amenities section is hidden when the resulting text is empty, for example when there
        // are no feature instances.
        view.findViewById<LinearLayout>(R.id.spaces_map_popup_amenities_layout).gone(view.findViewById<TextView>(R.id.spaces_map_popup_amenities).text.isEmpty())
        // Booking controls are hidden, and the not-available text and header are recoloured with
        // the same disabled colour to mark the room as unbookable.
        view.findViewById<TextView>(R.id.spaces_map_book_now).gone()
        view.findViewById<LinearLayout>(R.id.spaces_map_book_now_time).gone()
        view.findViewById<TextView>(R.id.spaces_map_book_not_available).setTextColor(activity.color(R.color.spaces_map_disable_stoker))
        view.findViewById<TextView>(R.id.spaces_map_book_not_available).text = activity.string(R.string.spaces_map_book_unavailable, "")
        view.findViewById<LinearLayout>(R.id.spaces_map_popup_header).setBackgroundColor(activity.color(R.color.spaces_map_disable_stoker))
        view.findViewById<ImageView>(R.id.spaces_map_popup_header_ic)
            .setImageDrawable(activity.getDrawable(R.drawable.spaces_book_room_unavailable))
        // Setting the content last means the dialog never shows a partly filled popup view.
        dialog.setContentView(view)
    }

}
