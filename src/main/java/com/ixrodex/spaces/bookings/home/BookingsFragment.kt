/*
 * Shows a bookings screen with a header for today, a six-day date selector and a tabbed pager of
 * list pages. The rooms page is always present, and the desks page is added only when the meeting
 * settings enable it. Picking a day, pulling to refresh or the fragment becoming visible all call
 * notifyChangeData. That method asks every page implementing IBookings to reload for the selected
 * day's time range. The same mPages list backs the pager adapter, the tab labels and the loading
 * counter.
 */
package com.ixrodex.spaces.bookings.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixrodex.R
import com.ixrodex.spaces.bookings.home.list.BookingsDesksFragment
import com.ixrodex.spaces.bookings.home.list.BookingsRoomsFragment
import com.ixrodex.spaces.bookings.home.list.IBookings
import com.ixrodex.utils.GlobalHelper
import com.ixrodex.widget.viewpager.ViewPageTransformer1
import com.ixrodex.widget.viewpager.ViewPagerScroller
import com.google.android.material.tabs.TabLayout
import com.melvetix.common.base.BasicFragment
import com.melvetix.common.ext.max
import com.melvetix.common.ext.min
import com.melvetix.common.ext.string
import com.melvetix.common.ext.toEpochMilli
import com.melvetix.common.ext.visible
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.threeten.bp.ZonedDateTime

class BookingsFragment : BasicFragment() {

    private lateinit var mDateSelectorAdapter: DateSelectorAdapter
    /**
     * Holds today as returned by min() plus each of the next five days, and each entry calls now()
     * on its own; the selector shows these and selection starts at index 0.
     */
    private val mDatesArray = arrayListOf(
        ZonedDateTime.now().min(),
        ZonedDateTime.now().min().plusDays(1),
        ZonedDateTime.now().min().plusDays(2),
        ZonedDateTime.now().min().plusDays(3),
        ZonedDateTime.now().min().plusDays(4),
        ZonedDateTime.now().min().plusDays(5)
    )
    private var mSelectedDate: ZonedDateTime = mDatesArray[0]
    /**
     * Is lazy so the adapter is built on first use, after construction has filled mPages and
     * onCreate has swapped in any restored pages.
     */
    private val mPageAdapter: PageAdapter by lazy { PageAdapter(mPages, childFragmentManager) }
    /**
     * Keeps the rooms page always at index 0; the desks page follows only when getMeeting() is
     * non-null with showDeskButton true, so there are one or two pages.
     */
    private val mPages: ArrayList<BasicFragment> = arrayListOf<BasicFragment>().apply {
        add(BookingsRoomsFragment.instance())
        if (GlobalHelper.getMeeting()?.showDeskButton == true) {
            add(BookingsDesksFragment.instance())
        }
    }

    companion object {
        fun instance() = BookingsFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Waits until resumed before selecting; with no view or a position that getTabAt does not
     * find, nothing happens.
     */
    fun selectCalendar(position: Int) {
        this.runOnResumed {
            view?.findViewById<TabLayout>(R.id.spaces_bookings_selector)?.also { tabs ->
                tabs.getTabAt(position)?.also {
                    it.select()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore the pager reattaches the restored pages it finds by tag and never calls
        // getItem, so those restored instances take the place of the new ones in mPages.
        for (i in mPages.indices) childFragmentManager.fragments.firstOrNull { it.javaClass == mPages[i].javaClass }?.let { mPages[i] = it as BasicFragment }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.spaces_bookings_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Uses the enum names of the current weekday and month, set once each time the view is
        // created.
        view.findViewById<TextView>(R.id.spaces_bookings_day).text = "${ZonedDateTime.now().dayOfWeek.name}, "
        view.findViewById<TextView>(R.id.spaces_bookings_date).text = "${ZonedDateTime.now().month.name} ${ZonedDateTime.now().dayOfMonth}"

        mDateSelectorAdapter = DateSelectorAdapter(
            selector = view.findViewById(R.id.spaces_bookings_date_selector),
            days = mDatesArray
        ).apply {
            // Reloads without force, so no loading indicator is shown and the refresh layout is
            // not finished.
            setOnSelectedListener {
                mSelectedDate = it
                notifyChangeData(false)
            }
        }

        view.findViewById<SmartRefreshLayout>(R.id.spaces_calendar_refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                notifyChangeData(true)
            }
        })

        view.findViewById<ViewPager>(R.id.spaces_bookings_container).apply {
            setPageTransformer(true, ViewPageTransformer1())
            ViewPagerScroller(context, 512).initViewPagerScroll(this)
            adapter = mPageAdapter
        }

        view.findViewById<TabLayout>(R.id.spaces_bookings_selector).apply {
            // Hides the tab strip when only the rooms page exists.
            visible(mPages.size > 1)
            setupWithViewPager(view.findViewById(R.id.spaces_bookings_container))
            // Labels each page in order: the rooms page gets My_Meetings and any other page gets
            // My_Desks.
            BookingsSelectorAdapter(this, mPages.map {
                if (it is BookingsRoomsFragment) context.string(R.string.My_Meetings) else context.string(R.string.My_Desks)
            })
            addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(view.findViewById(R.id.spaces_bookings_container)))
        }
    }

    /**
     * Forces a reload every time the fragment becomes visible.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        notifyChangeData(true)
    }

    /**
     * Builds the time range from the selected day: start is toEpochMilli of the day itself, and
     * end is toEpochMilli of its max().
     */
    private fun notifyChangeData(force: Boolean) {
        val start = mSelectedDate.toEpochMilli()
        val end = mSelectedDate.max().toEpochMilli()
        // Reloads only pages that implement IBookings, read through the adapter's list.
        val listOfDataFragments = mPageAdapter.pages.filter { it is IBookings }.map { it as IBookings }
        // number of pages whose loading has not finished yet
        var pager = listOfDataFragments.size
        // With force and two data pages, the counter starts at 2 and loading is shown; each
        // finished stream lowers it, and hideLoading runs once it reaches 0.
        if (force && pager > 0) showLoading(true)
        listOfDataFragments.forEach {
            it.notifyChangeData(force, start, end)
                .doFinally {
                    pager--
                    if (force && pager <= 0) hideLoading()
                }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe({
                    // Passes the emitted Boolean straight to finishRefresh as the refresh result.
                    if (force && pager > 0) view?.findViewById<SmartRefreshLayout>(R.id.spaces_calendar_refresh)?.finishRefresh(it)
                }, {
                    if (force && pager > 0) view?.findViewById<SmartRefreshLayout>(R.id.spaces_calendar_refresh)?.finishRefresh(false)
                    it.printStackTrace()
                })
        }
    }

    /**
     * Returns the fragment instances already held in the shared list instead of creating new ones
     * on each getItem call.
     */
    private class PageAdapter(val pages: List<BasicFragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): BasicFragment = pages[position]
        override fun getCount(): Int = pages.size
    }
}
