package com.ixrodex.universal.binder

import android.view.View
import com.ixrodex.map.CXMap
import com.ixrodex.map.entity.Placemark
import com.melvetix.common.base.BasicActivity

/** A result row opens its placemark on the map. */
class DeskItemClickListener(private val activity: BasicActivity, private val pm: Placemark) : View.OnClickListener {
    override fun onClick(v: View) = CXMap.map().toRoom(activity, pm.id, false)
}
