/*
 * Loads the desks that are free between start and end for the desk placemarks on a map and
 * publishes a keyword-filtered list through mEntities. notifyChangeData fetches on each map
 * change, stores the raw result in mSource on the main thread, then reapplies the last keyword
 * through realFilter.
 */
package com.ixrodex.spaces.find.available.desks

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixrodex.map.entity.Placemark
import com.ixrodex.spaces.find.available.basic.BasicAvailableVM
import com.ixrodex.spaces.source.SpacesApi
import com.ixrodex.spaces.source.calendar.entity.SeatsAvailableEntity
import com.melvetix.common.base.BasicFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class DesksAvailableVM(private val start: Long, private val end: Long) : BasicAvailableVM() {
    companion object {
        /**
         * ViewModelProvider cannot pass the time range to a constructor on its own, so this
         * factory captures the range and builds the VM with it.
         */
        fun factory(mStartTime: Long, mEndTime: Long): ViewModelProvider.NewInstanceFactory =
            object : ViewModelProvider.NewInstanceFactory() {

                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return DesksAvailableVM(mStartTime, mEndTime) as T
                }
            }
    }

    /**
     * This is the unfiltered result of the last successful fetch, and realFilter reads from it.
     */
    var mSource: List<SeatsAvailableEntity> = arrayListOf()
    var mKeywords = ""
    /**
     * The list starts empty, so observers get a non-null list before the first fetch completes.
     */
    val mEntities = MutableLiveData<List<SeatsAvailableEntity>>().apply {
        value = ArrayList()
    }

    override fun notifyChangeData(
        fragment: BasicFragment,
        placemarks: List<Placemark>
    ): Single<out List<*>> {
        return placemarks.filter {
            it.type == "desk"
        }.let {
            Single.just(it)
        }.flatMap {
            // Only the ids of desk placemarks are sent.
            SpacesApi.desks.freeBusy(it.joinToString(",") { it.id }, start, end)
        }.observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                mSource = it
                // Reapplying the saved keyword keeps the user's current search in place when new
                // data arrives.
                realFilter(mKeywords)
            }
    }

    override fun realFilter(filter: String) {
        mKeywords = filter
        // The match is a case-sensitive substring test on name.
        mEntities.value = mSource.filter {
            it.name.contains(filter)
        }
    }

    override fun clear() {
        // Only the visible list is emptied; mSource and mKeywords are kept, so the next realFilter
        // call shows the entries again.
        mEntities.value = arrayListOf()
    }

    override fun nearbyQuery(): String = "desk"
}
