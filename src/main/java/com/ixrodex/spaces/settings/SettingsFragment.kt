/*
 * Lists every floor of the Rooms-filtered map groups as a (group, floor) row. Tapping a row stores
 * that building and floor as the Spaces default in SpacesHelper and redraws the list so the tick
 * moves. Sign out calls the rooms API and finishes the activity once it succeeds.
 */
package com.ixrodex.spaces.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.R
import com.ixrodex.basic.serverMessage
import com.ixrodex.map.CXMap
import com.ixrodex.map.entity.MapGroup
import com.ixrodex.map.entity.MapInfo
import com.ixrodex.spaces.SpacesHelper
import com.ixrodex.spaces.common.TextAdapter
import com.ixrodex.spaces.source.SpacesApi
import com.melvetix.common.base.BasicFragment
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

/** Spaces settings: the default building and floor (ticked), and signing out of Spaces. */
class SettingsFragment : BasicFragment() {
    companion object {
        fun instance(): BasicFragment = SettingsFragment()
    }

    /**
     * The tick is decided at bind time from the stored floor id, so rows change only after a
     * redraw.
     */
    private val floors = TextAdapter<Pair<MapGroup, MapInfo>>({ (group, map) ->
        (if (map.id == SpacesHelper.mDefaultFloorId) "✓ " else "") + "${group.name}, ${map.name}"
    }) { (group, map) ->
        SpacesHelper.mDefaultBuildId = group.groupId
        // The building and floor are written together on each tap, so they stay a pair.
        SpacesHelper.mDefaultFloorId = map.id
        refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.spaces_settings_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.spaces_settings_floors).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = floors
        }
        view.findViewById<View>(R.id.spaces_settings_sign_out).setOnClickListener {
            // A failed sign-out is only printed, and the screen stays open.
            SpacesApi.rooms.signOut(basicActivity)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(AndroidLifecycleScopeProvider.from(this))
                .subscribe({ basicActivity.finish() }, { it.printStackTrace() })
        }
        // One row per floor: a group with floors 1F and 2F gives two rows that share that group. A
        // load error shows as a toast.
        CXMap.api().loadMapsGroup(true, CXMap.MapFilter.Rooms)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(AndroidLifecycleScopeProvider.from(this))
            .subscribe({ groups -> floors.items = groups.flatMap { g -> g.maps.map { g to it } } }, { toast(it.serverMessage()) })
    }

    private fun refresh() {
        // Rebinds every row, because both the old and the new default rows change their tick.
        floors.notifyDataSetChanged()
    }
}
