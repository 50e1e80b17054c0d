/*
 * Builds and shows a booking dialog for one room at a given start time, filling the header,
 * campus, location, capacity and amenity list from the RoomEntity. The entity's busy and error
 * flags, together with a warn check on the current half-hour slot, decide which buttons and
 * messages are visible and which colour the header takes. Each duration button closes the dialog,
 * builds an EventEntity for this room that runs from start to start plus 30, 60, 90 or 120
 * minutes, and opens BookFragment. onResult is passed to that fragment's onBookedResult callback.
 */
package com.ixrodex.spaces.map

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixrodex.R
import com.ixrodex.spaces.book.rooms.BookFragment
import com.ixrodex.spaces.source.entites.EventEntity
import com.ixrodex.spaces.source.entites.RoomEntity
import com.ixrodex.utils.GlobalHelper
import com.ixrodex.widget.CButton
import com.melvetix.common.base.BasicActivity
import com.melvetix.common.ext.color
import com.melvetix.common.ext.gone
import com.melvetix.common.ext.inflate
import com.melvetix.common.ext.onClick
import com.melvetix.common.ext.setDimAmount
import com.melvetix.common.ext.string
import com.melvetix.common.ext.toEpochMilli
import com.melvetix.common.ext.transparentBackground
import com.melvetix.common.ext.truncate2Min
import com.melvetix.common.ext.width
import org.threeten.bp.ZonedDateTime

object AvailablePopup {
    /**
     * onResult defaults to a no-op, so callers that have nothing to refresh after a booking can
     * leave it out.
     */
    fun popup(activity: BasicActivity, entity: RoomEntity, start: ZonedDateTime,onResult:()->Unit={}) {
        // show() runs before any content exists, so the size, dim and background extensions act on
        // a dialog that is already showing; the inflated layout is attached only at the end.
        val dialog = AlertDialog.Builder(activity).show()
            .transparentBackground()
            .width(0.8f)
            .setDimAmount(0.256f)
        val contentView = activity.inflate(R.layout.spaces_map_book_popup, null, false)
        val now = ZonedDateTime.now()
        // Rounds now down to the start of its half hour. At 10:47, minute % 30 is 17, so slotStart
        // is 10:30; seconds are kept here and dropped by truncate2Min below.
        val slotStart = now.minusMinutes(now.minute % 30L)
        // Warn when the booking starts in the current half-hour slot and that slot is already half over
        val warn = slotStart.truncate2Min().isEqual(start) && ((15..29).contains(now.minute) || (45..59).contains(now.minute))
        contentView.findViewById<TextView>(R.id.spaces_map_popup_title).text = entity.resourceName
        contentView.findViewById<ImageView>(R.id.spaces_map_popup_close).onClick {
            dialog.dismiss()

        }

        // With no current meeting, the campus is formatted with an empty name.
        contentView.findViewById<TextView>(R.id.spaces_map_popup_campus).text = contentView.context.string(
            R.string.spaces_Campus,
            GlobalHelper.meeting?.name ?: ""
        )
        contentView.findViewById<TextView>(R.id.spaces_map_popup_location).text = contentView.context.getString(R.string.spaces_building_floor,entity.buildingName,entity.floorName)
            contentView.findViewById<TextView>(R.id.spaces_map_popup_capacity).text = contentView.context.getString(R.string.spaces_Capacity,entity.capacity)
        // Only the amenity join is guarded; on an exception the stack trace is printed and the
        // label keeps its layout text.
        try {
            contentView.findViewById<TextView>(R.id.spaces_map_popup_amenities).text =
                entity.featureInstances?.joinToString("\n") { it.feature.name } ?: ""
        }catch (ex:Exception)
        {
            ex.printStackTrace()
        }
        // Hides the amenities block when the text is empty, which includes a null featureInstances
        // list.
        contentView.findViewById<LinearLayout>(R.id.spaces_map_popup_amenities_layout).gone(contentView.findViewById<TextView>(R.id.spaces_map_popup_amenities).text.isEmpty())
        // The same condition appears on the next three lines: busy in the next 30 minutes, an
        // error, or busy within 60 minutes while warn is set. It hides the 30-minute button, the
        // book-now label and the time row. Example: isBusy60 true with warn false still leaves the
        // 30-minute option visible.
        contentView.findViewById<CButton>(R.id.spaces_map_book_30).gone(entity.isBusy30 || entity.isError || (entity.isBusy60 && warn))
        contentView.findViewById<TextView>(R.id.spaces_map_book_now).gone(entity.isBusy30 || entity.isError ||  (entity.isBusy60 && warn))
        contentView.findViewById<LinearLayout>(R.id.spaces_map_book_now_time).gone(entity.isBusy30 || entity.isError ||  (entity.isBusy60 && warn))
        // Shown in exactly the cases where the three views above are hidden.
        contentView.findViewById<TextView>(R.id.spaces_map_book_not_available).gone(!(entity.isBusy30 || entity.isError || (entity.isBusy60 && warn)))
        // The order of the branches sets priority: error, then busy30, then busy60 with warn. The
        // else colour is used only while this message is hidden.
        contentView.findViewById<TextView>(R.id.spaces_map_book_not_available).setTextColor(
            when {
                entity.isError -> contentView.context.color(R.color.spaces_disable)
                entity.isBusy30 -> contentView.context.color(R.color.spaces_unavailable_color)
                entity.isBusy60 && warn -> contentView.context.color(R.color.spaces_warn)
                else -> contentView.context.color(R.color.spaces_available_color)
            }
        )
        contentView.findViewById<TextView>(R.id.spaces_map_book_not_available).text =
            when {
                entity.isError -> contentView.context.string(R.string.spaces_map_book_unavailable)
                entity.isBusy30 -> contentView.context.string(R.string.spaces_room_unavailable)
                entity.isBusy60 && warn -> contentView.context.string(R.string.spaces_map_book_warn)
                else -> ""
            }
        // The header follows the same priority as the message colour, so both always agree.
        contentView.findViewById<LinearLayout>(R.id.spaces_map_popup_header).setBackgroundColor(
            when {
                entity.isError -> contentView.context.color(R.color.spaces_disable)
                entity.isBusy30 -> contentView.context.color(R.color.spaces_unavailable_color)
                entity.isBusy60 && warn -> contentView.context.color(R.color.spaces_warn)
                else -> contentView.context.color(R.color.spaces_available_color)
            }
        )
        // The icon depends on isBusy30 alone, so error and warn states show the available icon.
        contentView.findViewById<ImageView>(R.id.spaces_map_popup_header_ic)
            .setImageDrawable(
                if(entity.isBusy30)
                    contentView.context.getDrawable(R.drawable.spaces_book_room_unavailable)
                else
                    contentView.context.getDrawable(R.drawable.spaces_book_room_available)
            )
        // Each booking button closes the dialog before opening BookFragment, with times given as
        // epoch milliseconds from start.
        contentView.findViewById<CButton>(R.id.spaces_map_book_30).onClick {
            dialog.dismiss()
            val event = EventEntity().apply {
                startTime = start.toEpochMilli()
                endTime = start.plusMinutes(30).toEpochMilli()
                rooms.add(entity)
            }
            activity.start(BookFragment.instance(false, event).apply {
                onBookedResult {
                    onResult()
                }
            })
        }
        // The 60, 90 and 120 minute buttons are hidden only by their own busy flag, whatever
        // isError and warn are.
        contentView.findViewById<CButton>(R.id.spaces_map_book_60).gone(entity.isBusy60)
        contentView.findViewById<CButton>(R.id.spaces_map_book_60).onClick {
            dialog.dismiss()
            val event = EventEntity().apply {
                startTime = start.toEpochMilli()
                endTime = start.plusMinutes(60).toEpochMilli()
                rooms.add(entity)
            }
            activity.start(BookFragment.instance(false, event).apply {
                onBookedResult {
                    onResult()
                }
            })
        }
        contentView.findViewById<CButton>(R.id.spaces_map_book_90).gone(entity.isBusy90)
        contentView.findViewById<CButton>(R.id.spaces_map_book_90).onClick {
            dialog.dismiss()
            val event = EventEntity().apply {
                startTime = start.toEpochMilli()
                endTime = start.plusMinutes(90).toEpochMilli()
                rooms.add(entity)
            }
            activity.start(BookFragment.instance(false, event).apply { onBookedResult {onResult()} })
        }
        contentView.findViewById<CButton>(R.id.spaces_map_book_120).gone(entity.isBusy120)
        contentView.findViewById<CButton>(R.id.spaces_map_book_120).onClick {
            dialog.dismiss()
            val event = EventEntity().apply {
                startTime = start.toEpochMilli()
                endTime = start.plusMinutes(120).toEpochMilli()
                rooms.add(entity)
            }
            activity.start(BookFragment.instance(false, event).apply { onBookedResult {onResult()} })
        }
        // The view goes in only after every label, colour and click handler has been set.
        dialog.setContentView(contentView)
    }

}
