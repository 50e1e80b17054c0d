/*
 * Lists the user's room bookings for a range. It first gets the selected account name, then asks
 * listEvents for that account and range, and hands the result to BookingsRoomsAdapter on the main
 * thread. Tapping a booking opens its detail.
 */
package com.ixrodex.spaces.bookings.home.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.spaces.bookings.detail.RoomDetailFragment
import com.ixrodex.spaces.source.SpacesApi
import com.melvetix.common.base.BasicFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/** The user's room bookings of the chosen day; a booking's Detail opens RoomDetailFragment. */
class BookingsRoomsFragment : BasicFragment(), IBookings {
    companion object {
        fun instance() = BookingsRoomsFragment()
    }

    /**
     * basicActivity is read only when a row is tapped, so building the adapter at construction
     * does not need the activity yet.
     */
    private val adapter = BookingsRoomsAdapter().apply { onItemClick = { _, entity -> basicActivity.start(RoomDetailFragment.instance(entity)) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BookingsRoomsFragment.adapter
        }

    /**
     * force is not used; the call always reloads. If either step fails, the Single ends with that
     * error and the list is left unchanged.
     */
    override fun notifyChangeData(force: Boolean, start: Long, end: Long): Single<Boolean> =
        SpacesApi.rooms.getSelectedAccountName()
            .flatMap { SpacesApi.rooms.listEvents(it, start, end) }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                adapter.setData(it)
                true
            }
}
