/*
 * Connects AvailableMapVM's listeners to the screen. The time frame sets the slot label, room
 * states fill a coloured list, a null map clears the list, and the current map's id picks the
 * floor label. The previous/next buttons and the floor picker send changes back to the VM.
 * requestUserLocation, called last once every listener is set, starts the loading.
 */
package com.ixrodex.spaces.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.R
import com.ixrodex.basic.serverMessage
import com.ixrodex.map.entity.MapGroup
import com.ixrodex.spaces.common.TextAdapter
import com.ixrodex.spaces.map.entities.SpacesMapRoomEntity
import com.ixrodex.utils.AppTime
import com.melvetix.common.base.BasicFragment
import com.melvetix.common.ext.color
import com.melvetix.common.ext.toEpochMilli
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDisposable

/**
 * Availability of a floor's rooms in a half-hour slot (previous/next move it). The floor comes from the
 * device location, else the default one, or from the floor picker. The Meridian map drawing is not
 * rebuilt: the rooms are listed in their state colours, and a tap opens the booking popup.
 */
class AvailableMapFragment : BasicFragment() {
    companion object {
        fun instance(): BasicFragment = AvailableMapFragment()
    }

    /**
     * Created on first use in onViewCreated; the factory is given this fragment.
     */
    private val vm by lazy { ViewModelProviders.of(this, AvailableMapVM.factory(this)).get(AvailableMapVM::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.spaces_map_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap opens the booking popup for that room at the VM's current start time. The popup's
        // callback asks the VM for the room states again, so the colours follow any change.
        val rooms = TextAdapter<SpacesMapRoomEntity>({ it.room_name }) {
            AvailablePopup.popup(basicActivity, it.room, vm.startTime) { vm.requestRoomsStates() }
        }
        rooms.color = {
            view.context.color(when {
                it.room.isError -> R.color.spaces_disable
                it.room.isBusy30 -> R.color.spaces_unavailable_color
                else -> R.color.spaces_available_color
            })
        }
        view.findViewById<RecyclerView>(R.id.spaces_map_rooms).apply { layoutManager = LinearLayoutManager(context); adapter = rooms }
        val floor = view.findViewById<TextView>(R.id.spaces_map_floor)
        vm.listenerTimeFrame {
            view.findViewById<TextView>(R.id.spaces_map_time).text =
                AppTime.format(it.toEpochMilli(), "h:mm a") + " - " + AppTime.format(it.plusMinutes(30).toEpochMilli(), "h:mm a")
        }
        view.findViewById<View>(R.id.spaces_map_previous).setOnClickListener { vm.previousTimeFrame() }
        view.findViewById<View>(R.id.spaces_map_next).setOnClickListener { vm.forwardTimeFrame() }
        // Only null is handled here; a floor's rooms arrive through listenerRoomsStates.
        vm.listenerMapInfo { if (it == null) rooms.items = emptyList() }
        vm.listenerRoomsStates { rooms.items = it }
        // The label is the "Building, Floor" entry whose id equals the map's id, or else the map's
        // own name. The groups are loaded again on each call.
        vm.listenerMeridianMap { info -> groups { all -> floor.text = floors(all).find { it.second == info.id }?.first ?: info.name } }
        floor.setOnClickListener {
            // Labels and ids come from one list, so index i of the chosen label gives its map id.
            groups { all ->
                val floors = floors(all)
                AlertDialog.Builder(view.context)
                    .setItems(floors.map { it.first }.toTypedArray()) { _, i -> vm.resetMapId(floors[i].second) }
                    .show()
            }
        }
        // Called after all listeners are registered, so the first results reach them.
        vm.requestUserLocation(view.context)
    }

    /** "Building, Floor" labels with their map ids. */
    private fun floors(groups: List<MapGroup>) = groups.flatMap { g -> g.maps.map { "${g.name}, ${it.name}" to it.id } }

    private fun groups(then: (List<MapGroup>) -> Unit) {
        // A load error shows as a toast, and then is not called.
        vm.loadMapsGroup()
            .autoDisposable(AndroidLifecycleScopeProvider.from(this))
            .subscribe({ then(it) }, { toast(it.serverMessage()) })
    }
}
