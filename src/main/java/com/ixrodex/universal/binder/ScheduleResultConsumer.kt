/*
 * Opens the available-room popup for the room it receives, using the owning listener's context and
 * the current time passed through truncate2Min.
 */
package com.ixrodex.universal.binder

import com.ixrodex.CxMetrics
import com.ixrodex.spaces.map.AvailablePopup
import com.ixrodex.spaces.source.entites.RoomEntity
import com.melvetix.common.ext.truncate2Min

import io.reactivex.functions.Consumer

import org.threeten.bp.ZonedDateTime

internal class ScheduleResultConsumer(private val owner: DeskScheduleClickListener) : Consumer<RoomEntity> {

    override fun accept(room: RoomEntity) {
        AvailablePopup.popup(owner.context, room, ZonedDateTime.now().truncate2Min()) {
            // Runs as the popup's callback and passes the fixed value 10 to CxMetrics.tracking.
            CxMetrics.tracking(10)
        }
    }
}
