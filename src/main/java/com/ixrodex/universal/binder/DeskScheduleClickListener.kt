package com.ixrodex.universal.binder

import android.view.View
import com.ixrodex.map.entity.Placemark
import com.ixrodex.spaces.source.SpacesApi
import com.ixrodex.spaces.source.entites.RoomEntity
import com.melvetix.common.base.BasicActivity
import com.melvetix.common.ext.toEpochMilli
import com.melvetix.common.ext.truncate2Min
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.threeten.bp.ZonedDateTime

/**
 * Schedule: the placemark's room state for the next two hours opens the booking popup
 * (ScheduleResultConsumer); no room (a desk, an unknown id) or an error room opens the unavailable popup.
 */
class DeskScheduleClickListener(private val vh: USDesksVH, private val pm: Placemark, val context: BasicActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = ZonedDateTime.now().truncate2Min()
        SpacesApi.rooms.freeBusy(now.toEpochMilli(), now.plusHours(2).toEpochMilli(), listOf(pm.id))
            .map(FirstRoomSelector)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(AndroidLifecycleScopeProvider.from(context))
            .subscribe({ room ->
                if (room.isError) vh.unavailableRoom(context, room) else ScheduleResultConsumer(this).accept(room)
            }, {
                it.printStackTrace()
                vh.unavailableRoom(context, RoomEntity().apply { resourceName = pm.name ?: ""; isError = true })
            })
    }
}
