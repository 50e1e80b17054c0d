/*
 * Shows one calendar booking, passed in as a parcelable EventEntity: its header colour, room,
 * building and floor, campus, time span, attendees and HTML description. The fragment first reads
 * the entity from its arguments. It then asks SpacesApi for the selected account name and compares
 * it with the organizer's email to decide which action buttons to show. Only the first entry of
 * the entity's room list is ever used. Cancelling deletes the event through SpacesApi after a
 * confirmation dialog, and both subscriptions are tied to the fragment's lifecycle through
 * AutoDispose.
 */
package com.ixrodex.spaces.bookings.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.CxMetrics
import com.ixrodex.R
import com.ixrodex.basic.serverMessage
import com.ixrodex.browser.FULL_WEBVIEW_HEADER2
import com.ixrodex.browser.baseConfig
import com.ixrodex.browser.bg2Transparent
import com.ixrodex.map.CXMap
import com.ixrodex.spaces.common.ParticipantsAdapter
import com.ixrodex.spaces.source.SpacesApi
import com.ixrodex.spaces.source.entites.EventEntity
import com.ixrodex.widget.CButton
import com.melvetix.common.base.BasicFragment
import com.melvetix.common.ext.color
import com.melvetix.common.ext.gone
import com.melvetix.common.ext.isSameDay
import com.melvetix.common.ext.string
import com.melvetix.common.onCancel
import com.melvetix.common.onOK
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

class RoomDetailFragment : BasicFragment() {

    companion object {

        private const val CALENDAR_EVENT_ENTITY = "CALENDAR_EVENT_ENTITY"

        /**
         * Stores the entity under CALENDAR_EVENT_ENTITY, which onViewCreated reads back; a
         * fragment built without these arguments pops itself at once.
         */
        fun instance(entity: EventEntity): RoomDetailFragment =
            RoomDetailFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putParcelable(CALENDAR_EVENT_ENTITY, entity)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.spaces_bookings_room_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the argument the fragment pops and returns before binding, so no view is filled
        // in.
        val entity = arguments?.getParcelable<EventEntity>(CALENDAR_EVENT_ENTITY) ?: run {
            pop()
            return
        }
        // Binding waits for this call, so the layout shows its defaults while loading. The
        // organizer test is plain string equality between the account name and the organizer's
        // email. Any error pops the fragment.
        SpacesApi.rooms.getSelectedAccountName()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doFinally { closeLoading() }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe({ id ->
                binder(id == entity.organizer.email, entity, view)
            }, { e ->
                e.printStackTrace()
                pop()
            })
    }

    /**
     * Fills every view from the entity. Each read of rooms[0] sits behind an emptiness check or
     * uses getOrNull, so an event with no rooms still binds.
     */
    private fun binder(isOrganizer: Boolean, entity: EventEntity, view: View) {
        if (entity.rooms.isNotEmpty()) {
            // The header gets the active colour only when the first room has no error and has a
            // place mark id; otherwise it gets the disabled colour.
            if (!entity.rooms[0].isError && entity.rooms[0].placeMarkId.isNotEmpty()) {
                view.findViewById<LinearLayout>(R.id.spaces_bookings_room_detail_header)
                    .setBackgroundColor(view.context.color(R.color.spaces_bookings_header))
            } else {
                view.findViewById<LinearLayout>(R.id.spaces_bookings_room_detail_header)
                    .setBackgroundColor(view.context.color(R.color.spaces_disable))
            }
            view.findViewById<TextView>(R.id.spaces_bookings_room_detail_summary).also {
                it.setTextColor(view.context.color(R.color.spaces_calendar_title_button_has_room))
            }
            view.findViewById<TextView>(R.id.spaces_bookings_room_detail_name).also {
                it.text = entity.rooms[0].resourceName
            }
            view.findViewById<TextView>(R.id.spaces_bookings_room_detail_room).also {
                // This uses the fragment's nullable context, so the text becomes null if the
                // fragment is detached.
                it.text = this.context?.string(R.string.spaces_Room, entity.rooms[0].resourceName)
            }
            view.findViewById<TextView>(R.id.spaces_bookings_room_detail_location).also {
                it.text = view.context.getString(
                    R.string.spaces_building_floor,
                    entity.rooms[0].buildingName.ifEmpty { "-" },
                    entity.rooms[0].floorName.ifEmpty { "-" }
                )
            }
            // The room line is hidden after its text is set when the resource name is empty.
            view.findViewById<TextView>(R.id.spaces_bookings_room_detail_room).also {
                it.gone(entity.rooms[0].resourceName.isEmpty())
            }
            // Tracks metric 111 with the summary and room name joined without a separator, then
            // opens the map at the room's place mark.
            view.findViewById<CButton>(R.id.spaces_bookings_room_detail_go).also {
                it.setOnClickListener {
                    CxMetrics.tracking(111, entity.summary + entity.rooms[0].resourceName, "Go")
                    CXMap.map().toRoom(getBasicActivity(), entity.rooms[0].placeMarkId, false)
                }
            }
        } else {
            // With no rooms, the name and room labels both show the same "no room assignment"
            // text; the location and go button are hidden by the checks below.
            view.findViewById<LinearLayout>(R.id.spaces_bookings_room_detail_header)
                .setBackgroundColor(view.context.color(R.color.spaces_disable))
            view.findViewById<TextView>(R.id.spaces_bookings_room_detail_summary).also {
                it.setTextColor(view.context.color(R.color.spaces_calendar_title_button_no_room))
            }
            view.findViewById<TextView>(R.id.spaces_bookings_room_detail_name).also {
                it.text = view.string(R.string.spaces_calendar_no_room_assignment)
            }
            view.findViewById<TextView>(R.id.spaces_bookings_room_detail_room).also {
                it.text = view.string(R.string.spaces_calendar_no_room_assignment)
            }
        }
        // Hidden when there is no room or when both building and floor are empty; if only one is
        // empty, "-" is shown in its place.
        view.findViewById<TextView>(R.id.spaces_bookings_room_detail_location).also {
            it.gone(
                entity.rooms.isEmpty() ||
                    (entity.rooms[0].buildingName.isEmpty() && entity.rooms[0].floorName.isEmpty())
            )
        }
        view.findViewById<CButton>(R.id.spaces_bookings_room_detail_go).also {
            it.gone(entity.rooms.isEmpty() || entity.rooms[0].placeMarkId.isEmpty())
        }
        view.findViewById<WebView>(R.id.spaces_bookings_room_detail_desc).also {
            it.gone(entity.description.isEmpty())
        }
        view.findViewById<CButton>(R.id.spaces_bookings_room_detail_edit).also {
            // Edit is shown only to the organizer and only when the first room has a non-empty
            // place mark id; getOrNull turns an empty list into null, which counts as false.
            it.gone(!isOrganizer || !(entity.rooms.getOrNull(0)?.placeMarkId?.isNotEmpty() ?: false))
        }
        view.findViewById<CButton>(R.id.spaces_bookings_room_detail_cancel).also {
            // Cancel is shown only to the organizer.
            it.gone(!isOrganizer)
        }
        view.findViewById<LinearLayout>(R.id.spaces_bookings_btn_layout).also {
            // The row is hidden exactly when the edit, cancel and go buttons are all hidden: the
            // user is not the organizer and the first room is missing or has no place mark id.
            it.gone(!isOrganizer && (entity.rooms.isEmpty() || entity.rooms[0].placeMarkId.isEmpty()))
        }
        view.findViewById<TextView>(R.id.spaces_bookings_room_detail_summary).also {
            it.text = entity.summary
        }
        // Start and end are epoch milliseconds, shown in the device's default zone.
        val start = ZonedDateTime.ofInstant(Instant.ofEpochMilli(entity.startTime), ZoneId.systemDefault())
        val end = ZonedDateTime.ofInstant(Instant.ofEpochMilli(entity.endTime), ZoneId.systemDefault())
        // Same-day events repeat only the end time, so 9:00 to 10:30 on one day reads "<weekday>,
        // <month> <day>, <year> at 9:00 AM to 10:30 AM". Otherwise both ends carry a full date.
        // Every lowercase "am"/"pm" in the result is then uppercased.
        val duration = (if (start.isSameDay(end)) {
            start.format(DateTimeFormatter.ofPattern("EEEE, MMM dd, yyyy 'at' h:mm a")) +
                " to " +
                end.format(DateTimeFormatter.ofPattern("h:mm a"))
        } else {
            start.format(DateTimeFormatter.ofPattern("EEEE, MMM dd, yyyy, h:mm a")) +
                " to " +
                end.format(DateTimeFormatter.ofPattern("EEEE, MMM dd, yyyy, h:mm a"))
        })
            .replace("am", "AM")
            .replace("pm", "PM")
        view.findViewById<TextView>(R.id.spaces_bookings_room_detail_timeframe).also {
            it.text = duration
        }
        view.findViewById<TextView>(R.id.spaces_bookings_room_detail_campus).also {
            // Hidden when there is no first room or its campus name is null or empty, so the "-"
            // fallback below shows only while the view is gone.
            it.gone(entity.rooms.getOrNull(0)?.campusName.isNullOrEmpty())
        }
        view.findViewById<TextView>(R.id.spaces_bookings_room_detail_campus).also {
            it.text = view.context.getString(R.string.spaces_Campus, entity.rooms.getOrNull(0)?.campusName ?: "-")
        }
        view.findViewById<CButton>(R.id.spaces_bookings_room_detail_edit).also {
            // Edit handling is delegated to EditClickListener, which gets the fragment, the
            // entity, the organizer flag and the root view.
            it.setOnClickListener(EditClickListener(this, entity, isOrganizer, view))
        }
        view.findViewById<CButton>(R.id.spaces_bookings_room_detail_cancel).also {
            it.setOnClickListener {
                // The confirmation message switches between cancel and decline wording by the
                // organizer flag.
                AlertDialog.Builder(it.context)
                    .setMessage(if (isOrganizer) R.string.spaces_detail_cancel_confirm else R.string.spaces_detail_decline_confirm)
                    .onCancel()
                    .onOK {
                        // The account name is fetched again and used to delete the event. A true
                        // result pops the fragment, false shows a failure toast, and an error
                        // shows the server message.
                        CxMetrics.tracking(112, entity.summary, "Cancel")
                        SpacesApi.rooms.getSelectedAccountName()
                            .flatMap { SpacesApi.rooms.deleteEvent(it, entity.eventId) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe { showLoading(false) }
                            .doFinally { closeLoading() }
                            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@RoomDetailFragment)))
                            .subscribe({ b ->
                                if (b) pop() else toast(view.string(R.string.spaces_detail_cancel_failed))
                            }, { e ->
                                toast(e.serverMessage())
                                e.printStackTrace()
                            })
                    }
                    .show()
            }
        }
        // Attendees are listed vertically through ParticipantsAdapter.
        view.findViewById<RecyclerView>(R.id.spaces_bookings_room_detail_participants).also {
            val manager = LinearLayoutManager(view.context)
            manager.orientation = RecyclerView.VERTICAL
            it.layoutManager = manager
            it.adapter = ParticipantsAdapter().also { adapter ->
                adapter.setData(entity.attendees)
            }
        }
        // The description is prefixed with the header from FULL_WEBVIEW_HEADER2() and loaded as
        // UTF-8 HTML with no base URL. It is loaded even when empty, though the view was hidden
        // above in that case.
        view.findViewById<WebView>(R.id.spaces_bookings_room_detail_desc).also {
            it.baseConfig()
            it.bg2Transparent()

            it.loadDataWithBaseURL(
                null,
                FULL_WEBVIEW_HEADER2() + entity.description,
                "text/html",
                "utf-8",
                null)
        }
    }
}
