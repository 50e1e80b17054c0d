/*
 * Finds conference rooms among the map's conference_room placemarks that have at least mCapacity
 * seats and no busy time between start and end. It exposes a name-filtered list through mEntities.
 * notifyChangeData fetches and trims the list, then stores it in mSource on the main thread. It
 * then reapplies the last keyword through realFilter.
 */
package com.ixrodex.spaces.find.available.rooms

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixrodex.map.entity.Placemark
import com.ixrodex.spaces.find.available.basic.BasicAvailableVM
import com.ixrodex.spaces.source.SpacesApi
import com.ixrodex.spaces.source.entites.RoomEntity
import com.melvetix.common.base.BasicFragment
import com.melvetix.common.ext.toNumber
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class RoomsAvailableVM(private val start: Long, private val end: Long, private val mCapacity: Int) :
    BasicAvailableVM() {
    companion object {
        /**
         * The factory captures the time range and minimum capacity, because ViewModelProvider
         * cannot supply constructor arguments.
         */
        fun factory(mStartTime: Long, mEndTime: Long, mCapacity: Int): ViewModelProvider.NewInstanceFactory =
            object : ViewModelProvider.NewInstanceFactory() {

                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return RoomsAvailableVM(mStartTime, mEndTime, mCapacity) as T
                }
            }
    }

    var mSource: List<RoomEntity> = arrayListOf()
    var mKeywords = ""

    /**
     * Unlike the desk VM, this LiveData has no starting value, so it holds null until the first
     * filter or clear.
     */
    val mEntities = MutableLiveData<List<RoomEntity>>()

    override fun notifyChangeData(
        fragment: BasicFragment,
        placemarks: List<Placemark>
    ): Single<out List<*>> {

        return placemarks.filter {
            it.type == "conference_room"
        }.let {
            Single.just(it)
        }.flatMap {
            // The placemark ids are sent as a list, not as a joined string.
            SpacesApi.rooms
                .freeBusy(start, end, it.map {
                    it.id
                })
        }.map {
            // keep rooms that are large enough and have no busy time
            ArrayList<RoomEntity>().apply {
                it.forEach { entity ->
                    if (entity.capacity.toNumber() >= mCapacity) {
                        if (entity.busy_time.isEmpty()) {
                            add(entity)
                        }
                    }
                }
            }
        }.observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                mSource = it
                // Reapplying the saved keyword keeps the current search when the room list is
                // refreshed.
                realFilter(mKeywords)
            }
    }

    override fun realFilter(filter: String) {
        mKeywords = filter
        // The match is a case-sensitive substring test on resourceName.
        mEntities.value = mSource.filter {
            it.resourceName.contains(filter)
        }
    }


    override fun clear() {
        // Only the visible list is emptied, and mSource remains for the next realFilter call.
        mEntities.value = arrayListOf()
    }

    override fun nearbyQuery(): String = "conference_room"
}
