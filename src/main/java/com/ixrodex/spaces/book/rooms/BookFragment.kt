/*
 * Shows a form for booking or updating a meeting room event, filled from an EventEntity passed in
 * the fragment arguments. onViewCreated wraps that entity in an Observer and wires the title and
 * description fields, the time pickers and the participants dialog to write back into it.
 * Submitting checks the title and start time, then runs a free/busy check for the first room
 * before inserting or updating through BookVM. A successful save closes the fragment and passes
 * the saved entity to the static processor and the instance callback.
 */
package com.ixrodex.spaces.book.rooms

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrodex.CxMetrics
import com.ixrodex.R
import com.ixrodex.pack.CampusActivity
import com.ixrodex.spaces.common.ParticipantsAdapter
import com.ixrodex.spaces.source.entites.EventEntity
import com.ixrodex.spaces.source.entites.RoomEntity
import com.ixrodex.utils.AppTime
import com.ixrodex.utils.GlobalHelper
import com.ixrodex.widget.CButton
import com.ixrodex.widget.wheel.date.DateTimeSelector
import com.melvetix.common.base.BasicFragment
import com.melvetix.common.ext.Observer
import com.melvetix.common.ext.bind2Observer
import com.melvetix.common.ext.gone
import com.melvetix.common.ext.isNullOrZero
import com.melvetix.common.ext.string
import com.melvetix.widget.dialog.CXDialog
import com.melvetix.widget.dsl.onClick
import com.melvetix.widget.title.TitleBar

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.PublishProcessor

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

class BookFragment : BasicFragment() {

    companion object {
        const val BOOK_EVENT_ENTITY = "BOOK_EVENT_ENTITY"
        const val IS_TIME_EDITABLE = "IS_TIME_EDITABLE"

        /**
         * Shared across every BookFragment instance, so a subscriber hears about bookings from any
         * of them.
         */
        internal val onBookedResultProcess: PublishProcessor<EventEntity> = PublishProcessor.create()

        /**
         * hide() stops callers from casting back to the processor and emitting into it, and
         * results are delivered on the main thread.
         */
        fun onBookedResultProcess(): Flowable<EventEntity> {
            return onBookedResultProcess
                    .hide()
                    .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * Both arguments are required later, because onViewCreated reads them with !!.
         */
        fun instance(isTimeEditable: Boolean, event: EventEntity): BookFragment {
            return BookFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(BOOK_EVENT_ENTITY, event)
                    putBoolean(IS_TIME_EDITABLE, isTimeEditable)
                }
            }
        }
    }

    /**
     * Lazy, so the ViewModel is only created on first use and is scoped to this fragment.
     */
    internal val mVM by lazy {
        ViewModelProviders.of(this, BookVM.factory()).get(BookVM::class.java)
    }

    /**
     * Holds one listener only; a later onBookedResult call replaces the earlier one, and by
     * default nothing happens.
     */
    internal var onBookedResult: (EventEntity) -> Unit = {}

    fun onBookedResult(onBookedResult: (EventEntity) -> Unit) {
        this.onBookedResult = onBookedResult
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.spaces_book_fragment, container, false)
    @SuppressLint("SetTextI18n", "CheckResult", "SimpleDateFormat")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was created without an event argument, so instance() is the
        // expected way to build it.
        val event = Observer(arguments?.getParcelable<EventEntity>(BOOK_EVENT_ENTITY)!!)
        // The times are captured before any picker edits and are later passed to freeBusyChecker
        // as oldStart and oldEnd.
        val startTime = event.get().startTime
        val endTime = event.get().endTime

        // An empty summary is replaced by "<firstName>'s Meeting", or by an empty string when
        // there is no user.
        val title = Observer(event.get().summary).apply {
            if (get().isNullOrEmpty()) set(GlobalHelper.user?.run { "${this.firstName}'s Meeting" } ?: "")
        }
        val description = Observer(Html.fromHtml(event.get().description))

        val isTimeEditable = arguments?.getBoolean(IS_TIME_EDITABLE)!!

        view.findViewById<TextView>(R.id.spaces_book_campus).text = view.string(R.string.spaces_Campus, (GlobalHelper.meeting?.name
                ?: "-"))

        // Only the first room is booked; with no rooms the fragment pops itself and the rest of
        // the setup is skipped.
        val room = event.get().rooms.getOrNull(0) ?: return pop()

        val resourceName = room.resourceName
        val buildingName = room.buildingName
        val floorName = room.floorName
        val capacity = room.capacity
        view.findViewById<TextView>(R.id.spaces_book_room).text = context!!.getString(R.string.spaces_book_room, resourceName)
        view.findViewById<TextView>(R.id.spaces_book_location).text = view.string(R.string.spaces_building_floor, buildingName, floorName)
        view.findViewById<TextView>(R.id.spaces_book_capacity).text = view.string(R.string.spaces_Capacity, capacity)

        // The fixed date text and the editable time block get opposite flags, so only one of the
        // two is used for a given isTimeEditable value.
        view.findViewById<TextView>(R.id.spaces_book_date).gone(isTimeEditable)
        view.findViewById<LinearLayout>(R.id.spaces_book_time_block).gone(isTimeEditable.not())

        // A startTime of 0 counts as unset, so the date line is hidden and the picker buttons keep
        // their existing text.
        event.observeForever {
            if (it.startTime == 0L) {
                view.findViewById<TextView>(R.id.spaces_book_date).gone()
            } else {
                view.findViewById<TextView>(R.id.spaces_book_date).text = context!!
                        .string(R.string.spaces_book_time_frame, AppTime.format(it.startTime, "MMM dd, h:mm a"), AppTime.format(it.endTime, "MMM dd, h:mm a"))
                        .replace("am", "AM")
                        .replace("pm", "PM")
                view.findViewById<CButton>(R.id.spaces_book_start_time).text = context!!
                        .string(R.string.spaces_book_start, AppTime.format(it.startTime, "MMM dd, 'at' h:mm a"))
                        .replace("am", "AM")
                        .replace("pm", "PM")
                view.findViewById<CButton>(R.id.spaces_book_end_time).text = context!!
                        .string(R.string.spaces_book_end, AppTime.format(it.endTime, "MMM dd, 'at' h:mm a"))
                        .replace("am", "AM")
                        .replace("pm", "PM")
            }
        }

        view.findViewById<CButton>(R.id.spaces_book_start_time).onClick {
            // The start can be picked from a day ago to three months ahead; the initial selection
            // is the current start, or now if unset.
            timeSelector(
                    ZonedDateTime.now().plusDays(-1),
                    ZonedDateTime.now().plusMonths(3),
                    if (event.get().startTime == 0L) ZonedDateTime.now() else Instant.ofEpochMilli(event.get().startTime).atZone(ZoneId.systemDefault())
            ) {
                event.get().startTime = it.toInstant().toEpochMilli()
                // A start at or past the end (or an unset end) moves the end an hour on, as Find
                // does, so the event never ends before it starts.
                if (event.get().endTime <= event.get().startTime) event.get().endTime = it.plusHours(1).toInstant().toEpochMilli()
                // The mutated entity is passed back through set after each change, here and in the
                // other handlers below.
                event.set(event.get())
            }
        }
        view.findViewById<CButton>(R.id.spaces_book_end_time).onClick {
            // The end picker cannot go before the current start. With no end set it opens three
            // hours from now.
            timeSelector(
                    if (event.get().startTime == 0L) ZonedDateTime.now() else Instant.ofEpochMilli(event.get().startTime).atZone(ZoneId.systemDefault()),
                    ZonedDateTime.now().plusMonths(3),
                    if (event.get().endTime == 0L) ZonedDateTime.now().plusHours(3) else Instant.ofEpochMilli(event.get().endTime).atZone(ZoneId.systemDefault())
            ) {
                event.get().endTime = it.toInstant().toEpochMilli()
                event.set(event.get())
            }
        }


        view.findViewById<EditText>(R.id.spaces_book_title).bind2Observer(title)
        view.findViewById<EditText>(R.id.spaces_book_desc).bind2Observer(description)

        title.observeForever {
            event.get().summary = it
            event.set(event.get())
        }
        description.observeForever {
            event.get().description = it.toString()
            event.set(event.get())
        }

        view.findViewById<CButton>(R.id.spaces_book_add_zoom).onClick {
            // Converts the current text to HTML, appends a line break and link, then parses it
            // again, so the link is added after the existing content.
            description.set(Html.fromHtml(Html.toHtml(description.get()) + "<br/><a href='https://zoom.us'>https://zoom.us</a>"))
        }

        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        view.findViewById<RecyclerView>(R.id.spaces_book_participants_container).layoutManager = layoutManager
        // The adapter starts with the attendees already on the event and is refreshed whenever the
        // participants dialog returns.
        val participantsAdapter = ParticipantsAdapter(true).apply {
            view.findViewById<RecyclerView>(R.id.spaces_book_participants_container).adapter = this
            this.setEntities(event.get().attendees)
        }

        view.findViewById<LinearLayout>(R.id.spaces_book_select_participants).setOnClickListener {
            // The dialog gets a copy of the list; the event's own list is only cleared and
            // refilled in place when a result comes back.
            AddParticipantsDialog.instance(ArrayList(event.get().attendees))
                    .onParticipantsResult {
                        event.get().attendees.clear()
                        event.get().attendees.addAll(it)
                        participantsAdapter.setEntities(event.get().attendees)
                        event.set(event.get())
                    }
                    .show(fragmentManager, "AddParticipantsDialog")
        }

        // An empty eventId marks a new event, which decides both the button label here and insert
        // versus update on submit.
        if (event.get().eventId.isNotEmpty()) {
            CxMetrics.tracking(114, event.get().summary)
            view.findViewById<CButton>(R.id.spaces_book_submit).setText(R.string.Update)
        } else {
            CxMetrics.tracking(104)
            view.findViewById<CButton>(R.id.spaces_book_submit).setText(R.string.spaces_Book_It)
        }

        view.findViewById<CButton>(R.id.spaces_book_submit).onClick {
            // The empty-title dialog takes priority over the missing-start toast; either one stops
            // the submit before any network call.
            if (event.get().summary.isEmpty()) {
                CXDialog(basicActivity)
                        .message(R.string.spaces_book_title_empty)
                        .onOK()
                        .show()
                return@onClick
            }

            if (event.get().startTime.isNullOrZero()) {
                toast(context!!.string(R.string.spaces_find_time_start_not_selected))
                return@onClick
            }

            // Runs the free/busy check first and only saves if it emits; the loading indicator is
            // shown on subscribe and closed when the chain finishes or is disposed on ON_DESTROY.
            freeBusyChecker(room, event, startTime, endTime)
                    .flatMap { if (event.get().eventId.isNotEmpty()) mVM.updateEvent(event.get()) else mVM.insertEvent(event.get()) }
                    .doOnSubscribe { showLoading() }
                    .doFinally { closeLoading() }
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe({
                        // The success message is chosen by the same eventId test as the save call.
                        CXDialog(basicActivity)
                                .message(if (event.get().eventId.isNotEmpty()) R.string.spaces_book_succeeded_updated else R.string.spaces_book_succeeded_booked)
                                .onOK {
                                    // The fragment is popped first, then the entity goes to the
                                    // static processor and afterwards to the instance callback.
                                    pop()
                                    onBookedResultProcess.onNext(event.get())
                                    onBookedResult.invoke(event.get())
                                    it.dismiss()
                                }
                                .show()
                    }, {
                        // Any error from the free/busy request or the save ends up here with a
                        // generic message.
                        CXDialog(basicActivity)
                                .message(R.string.spaces_book_error)
                                .onOK()
                                .show()
                        it.printStackTrace()
                    })
        }
    }

    /**
     * Asks the ViewModel for the room's busy periods over the event's current times and passes the
     * response on unless RoomEntity.isBusy reports a clash.
     */
    @SuppressLint("CheckResult")
    internal fun freeBusyChecker(room: RoomEntity, event: Observer<EventEntity>, oldStart: Long, oldEnd: Long): Single<RoomEntity> {
        return mVM.freeBusy(room.placeMarkId, event.get().startTime, event.get().endTime)
                .flatMap {
                    // The first busy period that clashes shows a dialog with its start time and
                    // stops the loop.
                    it.busy_time.forEach { busy ->
                        if (RoomEntity.isBusy(event.get().startTime, event.get().endTime, busy.start, busy.end, oldStart, oldEnd)) {
                            val format = AppTime.format(busy.start, "hh:mm a").replace("am", "AM").replace("pm", "PM")
                            CXDialog(basicActivity)
                                    .message(context!!.string(R.string.spaces_room_unavailable, format))
                                    .onOK()
                                    .show()
                            closeLoading()
                            // Single.never() halts the chain: no save, no success or error dialog,
                            // and doFinally waits until disposal. That is why the loading
                            // indicator is closed directly on the line above.
                            return@flatMap Single.never<RoomEntity>()
                        }
                    }
                    // No clash was found, so the free/busy response goes on to the save step.
                    Single.just(it)
                }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The title is set after a 360 ms delay; the cast means the host activity must be a
        // CampusActivity.
        view?.postDelayed({ (basicActivity as CampusActivity).findViewById<TitleBar>(R.id.title_bar).setMainTitle("Book The Spaces") }, 360)
    }

    /**
     * Builds and shows the date-time wheel with the given bounds and initial value, and passes the
     * chosen value to done. It needs an attached context.
     */
    internal fun timeSelector(start: ZonedDateTime, end: ZonedDateTime, selected: ZonedDateTime, done: (ZonedDateTime) -> Unit) {
        DateTimeSelector()
                .start(start)
                .end(end)
                .selected(selected)
                .onDone {
                    done.invoke(it)
                }
                .build(context!!)
                .show()
    }
}
