package com.ixrodex.spaces

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixrodex.R
import com.ixrodex.pack.CampusActivity
import com.ixrodex.redirect.SimpleRouter
import com.ixrodex.spaces.source.SpacesApi
import com.ixrodex.spaces.source.entites.*
import com.ixrodex.utils.GlobalHelper
import com.ixrodex.widget.NoScrollViewPager
import com.melvetix.common.ext.toEpochMilli
import com.v6.ui.mec.V6Api
import io.reactivex.Single
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit
import testsupport.TestServer
import java.time.Duration

/** Alice signed in to meeting m1 of a fresh server; location granted; default floor f1 (North Campus). */
@RunWith(RobolectricTestRunner::class)
abstract class SpacesTestBase {
    val alice = "alice@example.com"
    lateinit var controller: ActivityController<CampusActivity>

    @Before
    fun signIn() {
        TestServer.start()
        GlobalHelper.user = await(V6Api.login(alice, "secret"))
        GlobalHelper.meeting = await(V6Api.meetings()).first { it.id == "m1" }
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        SpacesHelper.mDefaultBuildId = "g1"
        SpacesHelper.mDefaultFloorId = "f1"
    }

    // Ends the screen, so that its requests still running do not answer into the next test.
    @After
    fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    fun <T> await(single: Single<T>): T {
        var value: T? = null
        var error: Throwable? = null
        single.subscribe({ value = it }, { error = it })
        waitFor { value != null || error != null }
        error?.let { throw it }
        return value!!
    }

    /** Idles the main looper, its clock running so that layout passes happen, until cond holds. */
    fun waitFor(cond: () -> Boolean) = TestServer.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        cond()
    }

    /** Opens a page key as the slide menu does, through SimpleRouter, and starts the activity asked for. */
    fun open(key: String = SimpleRouter.P_SPACES, from: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()): CampusActivity {
        SimpleRouter.analysisUrl(from, key)
        controller = Robolectric.buildActivity(CampusActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        return controller.get()
    }

    /** Waits for the Spaces pages (after permissions, default floor and sign-in), then selects a tab. */
    fun tab(a: CampusActivity, i: Int): Fragment {
        waitFor { a.findViewById<NoScrollViewPager>(R.id.spaces_container).adapter != null }
        a.findViewById<TabLayout>(R.id.spaces_footer).getTabAt(i)!!.select()
        waitFor { true }
        return spaces(a).mFragments[i].page
    }

    fun spaces(a: CampusActivity) = a.supportFragmentManager.fragments.first { it is SpacesFragment } as SpacesFragment

    /** The fragment on top once it shows, after the second a user takes to read it. */
    inline fun <reified T : Fragment> top(a: CampusActivity): T {
        waitFor { a.supportFragmentManager.fragments.lastOrNull() is T }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return a.supportFragmentManager.fragments.last() as T
    }

    fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    fun texts(v: View) = v.all().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    fun title(a: CampusActivity) = texts(a.findViewById(R.id.title_bar)).joinToString()

    /** The rows of a list, laid out in place and tall enough for all. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        rv.layout(rv.left, rv.top, rv.left + 1080, rv.top + rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun rowTexts(rv: RecyclerView, id: Int = 0) = rows(rv).map { ((if (id == 0) it else it.findViewById(id)) as TextView).text.toString() }

    /** The last dialog showing that holds the text. */
    fun dialog(text: String): Dialog {
        val find = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && text in texts(it.window!!.decorView) } }
        waitFor { find() != null }
        return find()!!
    }

    /** Presses the button of the message dialog (CXDialog) that holds the text. */
    fun ok(text: String) = dialog(text).window!!.decorView.all().first { it is Button }.performClick()

    /** Sets the DateTimeSelector that the button opens to time; its day wheel starts on the day of from. */
    fun pick(button: View, time: ZonedDateTime, from: ZonedDateTime) {
        button.performClick()
        waitFor { true }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        val wheels = d.window!!.decorView.all().filterIsInstance<NumberPicker>()
        wheels[0].value = ChronoUnit.DAYS.between(from.toLocalDate(), time.toLocalDate()).toInt()
        wheels[1].value = (time.hour + 11) % 12
        wheels[2].value = time.minute
        wheels[3].value = time.hour / 12
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { true }
    }

    fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** The current half-hour slot, as the map starts it; not in a slot's last seconds, so the app starts in the same one. */
    fun slot(): ZonedDateTime {
        while (ZonedDateTime.now().let { it.minute % 30 == 29 && it.second > 40 }) Thread.sleep(1000)
        return ZonedDateTime.now().let { it.minusMinutes(it.minute % 30L).truncatedTo(ChronoUnit.MINUTES) }
    }

    fun book(roomEmail: String, start: ZonedDateTime, minutes: Long, summary: String, vararg attendees: String): EventEntity =
        SpacesApi.rooms.insertEvent(alice, EventEntity().apply {
            this.summary = summary
            startTime = start.toEpochMilli()
            endTime = start.plusMinutes(minutes).toEpochMilli()
            rooms.add(RoomEntity().apply { resourceEmail = roomEmail })
            attendees.forEach { this.attendees.add(Attendee(it)) }
        }).blockingGet()
}
