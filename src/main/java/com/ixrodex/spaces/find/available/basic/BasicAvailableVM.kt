package com.ixrodex.spaces.find.available.basic

import androidx.lifecycle.ViewModel
import com.ixrodex.map.entity.Placemark
import com.melvetix.common.base.BasicFragment
import io.reactivex.Single

/** The free spaces of one kind (rooms or desks) among placemarks, narrowed by a keyword. */
abstract class BasicAvailableVM : ViewModel() {
    abstract fun notifyChangeData(fragment: BasicFragment, placemarks: List<Placemark>): Single<out List<*>>

    abstract fun realFilter(filter: String)

    abstract fun clear()

    /** The placemark type this VM lists. */
    abstract fun nearbyQuery(): String
}
