package com.ixrodex.spaces.book.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixrodex.spaces.source.SpacesApi
import com.ixrodex.spaces.source.entites.EventEntity
import com.ixrodex.spaces.source.entites.RoomEntity
import com.ixrodex.universal.binder.FirstRoomSelector
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/** Booking calls of BookFragment; every result is delivered on the main thread. */
class BookVM : ViewModel() {
    companion object {
        fun factory(): ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()
    }

    /** The room's free/busy state for start..end (epoch milliseconds); busy times come in milliseconds. */
    fun freeBusy(placeMarkId: String, start: Long, end: Long): Single<RoomEntity> =
        SpacesApi.rooms.freeBusy(start, end, listOf(placeMarkId)).map(FirstRoomSelector).observeOn(AndroidSchedulers.mainThread())

    fun insertEvent(event: EventEntity): Single<EventEntity> =
        SpacesApi.rooms.getSelectedAccountName().flatMap { SpacesApi.rooms.insertEvent(it, event) }.observeOn(AndroidSchedulers.mainThread())

    fun updateEvent(event: EventEntity): Single<EventEntity> =
        SpacesApi.rooms.getSelectedAccountName().flatMap { SpacesApi.rooms.updateEvent(it, event) }.observeOn(AndroidSchedulers.mainThread())
}
