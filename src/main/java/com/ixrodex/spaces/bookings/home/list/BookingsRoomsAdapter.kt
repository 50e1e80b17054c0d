/*
 * Shows each calendar event as a room-booking card in a RecyclerView. setData replaces the whole
 * list. onCreateViewHolder inflates a card, and onBindViewHolder passes the event at that position
 * to the holder's onBind. onBind fills in the texts, shows or hides parts of the card, loads the
 * description into a WebView and wires up the buttons. Only the first room of an event is shown,
 * and the detail button calls onItemClick, which does nothing unless a caller assigns it.
 */
package com.ixrodex.spaces.bookings.home.list

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.CxMetrics
import com.ixrodex.R
import com.ixrodex.browser.FULL_WEBVIEW_HEADER2
import com.ixrodex.browser.baseConfig
import com.ixrodex.browser.bg2Transparent
import com.ixrodex.map.CXMap
import com.ixrodex.spaces.source.entites.EventEntity
import com.ixrodex.widget.CButton
import com.melvetix.common.ext.color
import com.melvetix.common.ext.gone
import com.melvetix.common.ext.inflate
import com.melvetix.common.ext.isSameDay
import com.melvetix.common.ext.string
import com.melvetix.common.ext.toZonedDateTime
import com.melvetix.widget.dsl.onClick
import org.threeten.bp.format.DateTimeFormatter

class BookingsRoomsAdapter : RecyclerView.Adapter<BookingsRoomsAdapter.CalendarEventViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    private var entities = listOf<EventEntity>()
    fun setData(entities: List<EventEntity>) {
        this.entities = entities
        // The list is swapped without any diffing, so every visible row is bound again.
        notifyDataSetChanged()
    }
    /**
     * The click lambda reads this property when the click happens, so assigning it after rows are
     * bound still takes effect.
     */
    var onItemClick: (View, EventEntity) -> Unit = { _, _ -> }
    override fun getItemCount(): Int {
        return entities.size
    }

    inner class CalendarEventViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun onBind(entity: EventEntity) {
            if (entity.rooms.isNotEmpty()){
                // The header is greyed out when the first room is flagged with isError or has no
                // placeMarkId, since such a room cannot be opened on the map.
                if (entity.rooms[0].isError || entity.rooms[0].placeMarkId.isEmpty()){
                    view.findViewById<LinearLayout>(R.id.spaces_bookings_room_header).setBackgroundColor(view.context.color(R.color.spaces_disable))
                } else {
                    view.findViewById<LinearLayout>(R.id.spaces_bookings_room_header).setBackgroundColor(view.context.color(R.color.spaces_bookings_header))
                }
                view.findViewById<TextView>(R.id.spaces_bookings_room_name).text = entity.rooms[0].resourceName
                view.findViewById<TextView>(R.id.spaces_bookings_room_location).text = view.context.getString(R.string.spaces_building_floor, entity.rooms[0].buildingName, entity.rooms[0].floorName)
                // A null campusName is shown as "-".
                view.findViewById<TextView>(R.id.spaces_bookings_room_campus).text = view.context.getString(R.string.spaces_Campus, entity.rooms[0].campusName ?: "-")
                view.findViewById<TextView>(R.id.spaces_bookings_room_room).text = view.string(R.string.spaces_Room, entity.rooms[0].resourceName)
                view.findViewById<CButton>(R.id.spaces_bookings_room_go).setOnClickListener {
                    // Records metrics id 109 with the summary and the room name joined with no
                    // separator, then opens the map at that room.
                    CxMetrics.tracking(109, entity.summary + entity.rooms[0].resourceName)
                    // The cast assumes the card was inflated from an Activity context.
                    CXMap.map().toRoom(view.context as Activity, entity.rooms[0].placeMarkId, false)}
            } else {
                view.findViewById<LinearLayout>(R.id.spaces_bookings_room_header).setBackgroundColor(view.context.color(R.color.spaces_disable))
                view.findViewById<TextView>(R.id.spaces_bookings_room_name).text = view.string(R.string.spaces_calendar_no_room_assignment)
            }
            // Holders are recycled, so visibility is set again on every bind. Location, the go
            // button and campus need a first room with a placeMarkId, while the room line needs
            // only a room.
            view.findViewById<TextView>(R.id.spaces_bookings_room_location).gone(entity.rooms.isEmpty() || entity.rooms[0].placeMarkId.isEmpty())
            view.findViewById<CButton>(R.id.spaces_bookings_room_go).gone(entity.rooms.isEmpty() || entity.rooms[0].placeMarkId.isEmpty())
            view.findViewById<TextView>(R.id.spaces_bookings_room_room).gone(entity.rooms.isEmpty())
            view.findViewById<WebView>(R.id.spaces_bookings_room_desc).gone(entity.description.isEmpty())
            view.findViewById<TextView>(R.id.spaces_bookings_room_summary).text = entity.summary
            view.findViewById<TextView>(R.id.spaces_bookings_room_campus).gone(entity.rooms.isEmpty() || entity.rooms[0].placeMarkId.isEmpty())

            val start = entity.startTime.toZonedDateTime()
            val end = entity.endTime.toZonedDateTime()

            // The start and end day decide the format. Same day gives "Monday, Mar 04, 2024 at
            // 9:00 am to 10:30 am". Otherwise both ends get a full date and time.
            var text = if (start.isSameDay(end))
                "${start.format(DateTimeFormatter.ofPattern("EEEE, MMM dd, yyyy 'at' h:mm a"))} to ${end.format(DateTimeFormatter.ofPattern("h:mm a"))}"
            else
                "${start.format(DateTimeFormatter.ofPattern("EEEE, MMM dd, yyyy, h:mm a"))} to ${end.format(DateTimeFormatter.ofPattern("EEEE, MMM dd, yyyy, h:mm a"))}"
            // Turns lowercase am/pm markers into uppercase.
            view.findViewById<TextView>(R.id.spaces_bookings_room_time_frame).text = text.replace("am", "AM").replace("pm", "PM")

            // The WebView is configured again on each bind, before its content is loaded.
            view.findViewById<WebView>(R.id.spaces_bookings_room_desc).baseConfig()
            view.findViewById<WebView>(R.id.spaces_bookings_room_desc).bg2Transparent()
            // The text variable is reused to hold the HTML, which is the header markup followed by
            // the event description.
            text = FULL_WEBVIEW_HEADER2() + entity.description
            view.findViewById<WebView>(R.id.spaces_bookings_room_desc).loadDataWithBaseURL(null, text, "text/html", "utf-8", null)

            view.findViewById<CButton>(R.id.spaces_bookings_room_detail).onClick {
                onItemClick(view, entity)
            }
        }
    }

    /**
     * The item is inflated without attaching it to the parent, because the RecyclerView attaches
     * it later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CalendarEventViewHolder(parent.inflate(R.layout.spaces_bookings_room_item, false))

    override fun onBindViewHolder(holder: CalendarEventViewHolder, position: Int) {
        holder.onBind(entities[position])
    }
}
