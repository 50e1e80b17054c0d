/*
 * Lists one day's desk reservations. The server returns all of the user's reservations, and this
 * fragment keeps those that overlap the asked range and shows each as seat name plus times.
 */
package com.ixrodex.spaces.bookings.home.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.spaces.common.TextAdapter
import com.ixrodex.spaces.source.SpacesApi
import com.ixrodex.spaces.source.entites.SeatsEventEntity
import com.ixrodex.utils.AppTime
import com.melvetix.common.base.BasicFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/** The user's desk reservations of the chosen day. */
class BookingsDesksFragment : BasicFragment(), IBookings {
    companion object {
        fun instance() = BookingsDesksFragment()
    }

    private val adapter = TextAdapter<SeatsEventEntity>({
        "${it.seatName}   ${AppTime.format(it.start, "h:mm a")} - ${AppTime.format(it.end, "h:mm a")}"
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BookingsDesksFragment.adapter
        }

    /**
     * force is not used; each call fetches again. A reservation is kept when it starts before end
     * and ends after start. For a range 0..86_400_000, one starting at 86_400_000 is left out, and
     * one from 82_800_000 to 90_000_000 is kept. observeOn comes before map, so the adapter is set
     * on the main thread.
     */
    override fun notifyChangeData(force: Boolean, start: Long, end: Long): Single<Boolean> =
        SpacesApi.desks.listEvent()
            .observeOn(AndroidSchedulers.mainThread())
            .map { list ->
                adapter.items = list.filter { it.start < end && it.end > start }
                true
            }
}
