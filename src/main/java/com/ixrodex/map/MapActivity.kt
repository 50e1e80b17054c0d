/*
 * Names the floor and placemark a map request points to. onCreate loads the building groups and
 * all placemarks in parallel and joins them with Single.zip. On the main thread it finds the
 * placemark by the intent's id and takes its floor, falling back to the default floor and then to
 * a first building and floor. AutoDispose ends the subscription with the activity's lifecycle, and
 * any failure shows the server's message in a toast.
 */
package com.ixrodex.map

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixrodex.R
import com.ixrodex.basic.serverMessage
import com.ixrodex.map.entity.MapGroup
import com.ixrodex.map.entity.Placemark
import com.ixrodex.spaces.SpacesHelper
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDisposable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

/**
 * The map screen. The indoor map renderer is not rebuilt: it names the floor (the placemark's, else the
 * default one) and the placemark it was asked to show.
 */
class MapActivity : AppCompatActivity() {
    companion object {
        private const val PLACEMARK = "placemark"

        fun start(activity: Activity, placeMarkId: String?) =
            activity.startActivity(Intent(activity, MapActivity::class.java).putExtra(PLACEMARK, placeMarkId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.map_activity)
        val placeMarkId = intent.getStringExtra(PLACEMARK)
        Single.zip(CXMap.api().loadMapsGroup(), CXMap.api().placemarks(), BiFunction { g: List<MapGroup>, p: List<Placemark> -> g to p })
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(AndroidLifecycleScopeProvider.from(this))
            .subscribe({ (groups, placemarks) ->
                val placemark = placemarks.find { it.id == placeMarkId }
                // With no placemark id, or one matching no placemark, the floor comes from
                // SpacesHelper.mDefaultFloorId.
                val floorId = placemark?.mapId ?: SpacesHelper.mDefaultFloorId
                // If no building holds that floor id, the first building is used, and the next
                // line then takes its first floor.
                val group = groups.find { g -> g.maps.any { it.id == floorId } } ?: groups.firstOrNull()
                val floor = group?.maps?.find { it.id == floorId } ?: group?.maps?.firstOrNull()
                // Both texts become empty when the server returned no buildings, or a building
                // with no floors.
                findViewById<TextView>(R.id.map_floor).text = if (group == null || floor == null) "" else "${group.name}, ${floor.name}"
                findViewById<TextView>(R.id.map_placemark).text = placemark?.name ?: ""
            }, { Toast.makeText(this, it.serverMessage(), Toast.LENGTH_LONG).show() })
    }
}
