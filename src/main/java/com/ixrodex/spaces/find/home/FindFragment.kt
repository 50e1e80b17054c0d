/*
 * Keeps a chosen start..end, shown as two tappable times. On Search it builds one rooms VM and one
 * desks VM for those times (and capacity), loads the map's placemarks, and asks first the rooms VM
 * and then the desks VM for their free spaces. Each VM's mEntities feeds its own list: rooms as
 * given, desks only those available. The keyword is applied to both VMs at search time and on
 * every later edit. Tapping a room starts BookFragment with a new event holding the current times
 * and that room.
 */
package com.ixrodex.spaces.find.home

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.R
import com.ixrodex.basic.serverMessage
import com.ixrodex.map.CXMap
import com.ixrodex.spaces.book.rooms.BookFragment
import com.ixrodex.spaces.common.TextAdapter
import com.ixrodex.spaces.find.available.basic.BasicAvailableVM
import com.ixrodex.spaces.find.available.desks.DesksAvailableVM
import com.ixrodex.spaces.find.available.rooms.RoomsAdapter
import com.ixrodex.spaces.find.available.rooms.RoomsAvailableVM
import com.ixrodex.spaces.source.calendar.entity.SeatsAvailableEntity
import com.ixrodex.spaces.source.entites.EventEntity
import com.ixrodex.utils.AppTime
import com.ixrodex.widget.wheel.date.DateTimeSelector
import com.melvetix.common.base.BasicFragment
import com.melvetix.common.ext.string
import com.melvetix.common.ext.toEpochMilli
import com.melvetix.common.ext.truncate2Min
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.threeten.bp.ZonedDateTime

/**
 * Find a space: rooms free for the whole start..end with at least the capacity asked, and free desks,
 * narrowed by a keyword. A room opens the booking form.
 */
class FindFragment : BasicFragment() {
    companion object {
        fun instance(): BasicFragment = FindFragment()
    }

    /**
     * Next half-hour boundary. minusMinutes(minute % 30) takes 10:17 back to 10:00 and 10:47 back
     * to 10:30; truncate2Min and plusMinutes(30) then give 10:30 or 11:00.
     */
    private var start = ZonedDateTime.now().let { it.minusMinutes(it.minute % 30L).truncate2Min().plusMinutes(30) }
    private var end = start.plusHours(1)
    /**
     * Empty until the first search, so typing a keyword before then filters nothing.
     */
    private var vms: List<BasicAvailableVM> = emptyList()
    private val rooms = RoomsAdapter().apply {
        // start and end are read when the row is tapped, not when the search ran.
        onItemClick = { room ->
            basicActivity.start(BookFragment.instance(true, EventEntity().also {
                it.startTime = start.toEpochMilli()
                it.endTime = end.toEpochMilli()
                it.rooms.add(room)
            }))
        }
    }
    /**
     * Desks are shown by name only and have no tap action.
     */
    private val desks = TextAdapter<SeatsAvailableEntity>({ it.name })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.spaces_find_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.spaces_find_rooms).apply { layoutManager = LinearLayoutManager(context); adapter = rooms }
        view.findViewById<RecyclerView>(R.id.spaces_find_desks).apply { layoutManager = LinearLayoutManager(context); adapter = desks }
        showTimes(view)
        view.findViewById<TextView>(R.id.spaces_find_start).setOnClickListener {
            pick(start) {
                start = it
                // Keeps end after start: with 10:00-11:00, a new start of 11:30 moves end to
                // 12:30.
                if (!end.isAfter(start)) end = start.plusHours(1)
                showTimes(view)
            }
        }
        view.findViewById<TextView>(R.id.spaces_find_end).setOnClickListener {
            pick(end) {
                // An end that is not after start is dropped, and the old times are shown again.
                if (it.isAfter(start)) end = it
                showTimes(view)
            }
        }
        view.findViewById<EditText>(R.id.spaces_find_keyword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) = vms.forEach { it.realFilter(s.toString()) }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        view.findViewById<View>(R.id.spaces_find_search).setOnClickListener { search(view) }
    }

    private fun showTimes(view: View) {
        view.findViewById<TextView>(R.id.spaces_find_start).text = view.context.string(R.string.spaces_book_start, AppTime.format(start.toEpochMilli(), "MMM dd, 'at' h:mm a"))
        view.findViewById<TextView>(R.id.spaces_find_end).text = view.context.string(R.string.spaces_book_end, AppTime.format(end.toEpochMilli(), "MMM dd, 'at' h:mm a"))
    }

    /**
     * Dates can be picked from now to three months ahead, with the current value preselected.
     */
    private fun pick(selected: ZonedDateTime, done: (ZonedDateTime) -> Unit) =
        DateTimeSelector().start(ZonedDateTime.now()).end(ZonedDateTime.now().plusMonths(3)).selected(selected).onDone(done).build(requireContext()).show()

    private fun search(view: View) {
        val s = start.toEpochMilli()
        val e = end.toEpochMilli()
        // A blank or non-numeric capacity counts as 1.
        val capacity = view.findViewById<EditText>(R.id.spaces_find_capacity).text.toString().toIntOrNull() ?: 1
        val keyword = view.findViewById<EditText>(R.id.spaces_find_keyword).text.toString()
        // The key holds the times and capacity, so repeating the same search gets the same VM
        // back, while new values get a new one. The factory's arguments only matter when a VM is
        // created.
        val roomsVM = ViewModelProvider(this, RoomsAvailableVM.factory(s, e, capacity)).get("$s-$e-$capacity", RoomsAvailableVM::class.java)
        val desksVM = ViewModelProvider(this, DesksAvailableVM.factory(s, e)).get("$s-$e", DesksAvailableVM::class.java)
        roomsVM.mEntities.observe(viewLifecycleOwner, Observer { rooms.setData(it) })
        desksVM.mEntities.observe(viewLifecycleOwner, Observer { list -> desks.items = list.filter { it.available } })
        // Both VMs get the current keyword right away, and vms now points the keyword watcher at
        // them.
        vms = listOf(roomsVM, desksVM).onEach { it.realFilter(keyword) }
        // The desks call runs only after the rooms call succeeds. Any failure skips the rest and
        // shows as a toast. Loading closes on success, error or disposal, and the chain is
        // disposed with the fragment's lifecycle.
        CXMap.api().placemarks()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { pms -> roomsVM.notifyChangeData(this, pms).flatMap { desksVM.notifyChangeData(this, pms) } }
            .doOnSubscribe { showLoading() }
            .doFinally { closeLoading() }
            .autoDisposable(AndroidLifecycleScopeProvider.from(this))
            .subscribe({}, { toast(it.serverMessage()) })
    }
}
