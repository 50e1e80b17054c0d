/*
 * Drives the main screen and the screens it opens under Robolectric, against a local test server.
 * setUp saves a signed-in user and the server's first meeting before any activity starts, so every
 * screen's requests carry that token and meeting. Helpers launch activities through their whole
 * start-up, run the main looper, pop started intents, tap slide-menu entries by action and settle
 * the drawer. Where a test waits on the network, TestServer.waitFor polls for a condition, and
 * idle() then delivers the results posted to the main thread.
 */
package com.cyrozo.ixrodex.ui.main

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import cococ.widget.app.SpUtil

import com.cyrozo.ixrodex.R
import com.cyrozo.ixrodex.temp.agenda.AgendasFragment
import com.cyrozo.ixrodex.temp.sponsors.SponsorsDetailFragment
import com.cyrozo.ixrodex.temp.sponsors.SponsorsHomeFragment
import com.cyrozo.ixrodex.temp.travel.TravelFragment
import com.cyrozo.ixrodex.ui.econtent.EcontentPage
import com.cyrozo.ixrodex.ui.perference.PageMyProfile
import com.echoss.EchossActivity
import com.ixrodex.map.MapActivity
import com.ixrodex.notifications.source.NotificationsSource
import com.ixrodex.pack.CampusActivity
import com.ixrodex.redirect.SimpleRouter
import com.ixrodex.utils.GlobalHelper
import com.tool.WebActivity
import com.v6.ui.attendee.list.meeting.MAttendeesFragment
import com.v6.ui.concierge.ConciergeActivity
import com.v6.ui.digitalScore.DigitalResultActivity
import com.v6.ui.digitalScore.DigitalScoreActivity
import com.v6.ui.guest.GuestOptionActivity
import com.v6.ui.home.tab0.PostToCommunityActivity
import com.v6.ui.home.tab3.MessageFragment
import com.v6.ui.mec.MecActivity
import com.v6.ui.mec.V6Api
import com.v6.ui.notification.admin.AdminOptionsActivity
import com.v6.utils.CXGlobalTools
import com.v6.utils.LegacyUser
import com.v6.widget.title.TitleBar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import testsupport.TestServer

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() {
        // The server has to be running before the meeting is fetched below.
        TestServer.start()
        // setCurrentUser stores the JSON and sets GlobalHelper.user. The empty region makes
        // Digital Transformation open the score screen until a test sets a region.
        CXGlobalTools.setCurrentUser(LegacyUser().apply {
            token = "token-alice"; userId = "u1"; useremail = "alice@example.com"; firstName = "Alice"; lastName = "Archer"; region = ""
        })
        // Calling the raw service with blockingGet skips V6Api's thread switch, so setUp has the
        // meeting before it returns.
        GlobalHelper.meeting = V6Api.api.meetings("token-alice").blockingGet().data!![0]
    }

    /**
     * Runs the tasks queued on the main looper, such as results from observeOn(mainThread()).
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible.
     */
    private fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Removes the next started intent from the queue, so each call sees a new one; returns null
     * when none is left.
     */
    private fun Activity.next(): String? = shadowOf(this).nextStartedActivity?.component?.className

    private fun startMain(): MainActivity = launch(MainActivity::class.java).also {
        // Main counts as ready once the surveys are saved; idle then delivers the rest of the
        // main-thread work.
        TestServer.waitFor { SpUtil.getInstance().getString(NotificationsSource.KEY_SURVEYS) != null }
        idle()
    }

    private fun MainActivity.tap(action: String) {
        val list = findViewById<ListView>(R.id.slide_list)
        // The row position is the entry's index in the meeting's menu, so the list has to show the
        // menu in that order; an unknown action gives -1.
        shadowOf(list).performItemClick(GlobalHelper.meeting!!.menu.indexOfFirst { it.action == action })
        idle()
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames, so computeScroll is called here). */
    private fun MainActivity.menuOpen(): Boolean {
        val drawer = findViewById<DrawerLayout>(R.id.main_drawer)
        // 40 steps of 16 ms, 640 ms in all, let the slide finish.
        repeat(40) {
            drawer.computeScroll()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        return drawer.isDrawerOpen(Gravity.END)
    }

    private fun MainActivity.stream() = MainPage.getInstance().view!!.findViewById<View>(R.id.main_stream)

    private fun MainActivity.topTitle() = (getTopFragment() as TitledPage).title

    @Test
    fun slideMenuEntriesOpenTheirScreensAndToggleTheMenu() {
        val main = startMain()
        // The surveys were kept and the loading shown meanwhile is closed again.
        assertTrue(SpUtil.getInstance().getString(NotificationsSource.KEY_SURVEYS)!!.contains("Keynote feedback"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // The menu button opens the drawer, and choosing an entry closes it again.
        main.findViewById<View>(R.id.main_menu_button).performClick()
        idle()
        assertTrue(main.menuOpen())
        main.tap("p_activity_stream")
        assertFalse(main.menuOpen())
        // The stream is shown for the activity stream entry and hidden again by home.
        assertEquals(View.VISIBLE, main.stream().visibility)
        main.tap("p_home")
        assertEquals(View.GONE, main.stream().visibility)

        // These entries put a fragment on top, and each is checked by class.
        val pages = mapOf("p_agenda" to AgendasFragment::class.java, "p_attendees" to MAttendeesFragment::class.java,
            "p_innovation_zone" to SponsorsHomeFragment::class.java, "p_econtent" to EcontentPage::class.java,
            "p_sponsors" to SponsorsDetailFragment::class.java, "p_travel_logistics" to TravelFragment::class.java,
            "p_messages" to MessageFragment::class.java, "p_play_now" to TitledPage::class.java)
        for ((action, page) in pages) {
            main.tap(action)
            // The action is the failure message, so a failing step names its entry.
            assertEquals(action, page, main.getTopFragment()!!.javaClass)
        }
        // p_play_now is the last entry tapped, because mapOf keeps insertion order.
        assertEquals("Play Now", main.topTitle())
        main.tap("p_sponsors")
        assertEquals("Sponsors", main.topTitle())

        // These entries start another activity; spaces and universal search both lead to
        // CampusActivity.
        val screens = mapOf("p_admin" to AdminOptionsActivity::class.java, "p_meridian_map" to MapActivity::class.java,
            "p_concierge" to ConciergeActivity::class.java, "p_digital_transformation" to DigitalScoreActivity::class.java,
            "p_digital_stamp" to EchossActivity::class.java, "p_spaces" to CampusActivity::class.java,
            "p_universal_search" to CampusActivity::class.java)
        for ((action, screen) in screens) {
            main.tap(action)
            assertEquals(action, screen.name, main.next())
        }
        // With a region set, the same entry opens the result screen with the user's id, u1 from
        // setUp.
        GlobalHelper.user!!.region = "EMEA"
        main.tap("p_digital_transformation")
        shadowOf(main).nextStartedActivity.let {
            assertEquals(DigitalResultActivity::class.java.name, it.component?.className)
            assertEquals("u1", it.getStringExtra(DigitalResultActivity.EXTRA_USER_ID))
        }
        main.tap("p_venue")
        shadowOf(main).nextStartedActivity.let {
            assertEquals(MecActivity::class.java.name, it.component?.className)
            assertTrue(it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        }

        // The close button is expected to flip the drawer from whatever state the taps above left
        // it in.
        val open = main.menuOpen()
        main.findViewById<View>(R.id.slide_close).performClick()
        idle()
        assertEquals(!open, main.menuOpen())
        // The header opens the profile, whose body shows the first and last name joined by a
        // space, then the email on the next line.
        main.findViewById<View>(R.id.slide_header).performClick()
        idle()
        val profile = main.getTopFragment() as PageMyProfile
        assertEquals("Alice Archer\nalice@example.com", profile.view!!.findViewById<TextView>(R.id.page_body).text.toString())
    }

    @Test
    fun logOutAsksFirstAndOnYesClearsTheUserAndOpensGuestOptions() {
        val main = startMain()
        fun answer(which: Int) {
            // Each answer taps Log out afresh, so the latest dialog is its own confirmation.
            main.tap("p_logout")
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
            idle()
        }
        // No leaves the activity running and the user saved.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(main.isFinishing)
        assertNotNull(CXGlobalTools.getCurrentUser())

        // Yes starts guest options, clears both the stored and the global user, and finishes main.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(GuestOptionActivity::class.java.name, main.next())
        assertEquals(null, CXGlobalTools.getCurrentUser())
        assertEquals(null, GlobalHelper.user)
        assertTrue(main.isFinishing)
    }

    @Test
    fun titleScreensShowTheirPageTitleKeepTheDrawerLockedAndGoBack() {
        // Launched directly with the extra, as toDigitalResultActivity would send it.
        val result = launch(DigitalResultActivity::class.java,
            Intent().putExtra(DigitalResultActivity.EXTRA_USER_ID, "u1"))
        // The page's title moves to the activity's title bar, and the page's own title view is
        // hidden.
        assertEquals("Digital Transformation Result", result.findViewById<TextView>(R.id.title_text).text.toString())
        assertEquals("User u1", result.findViewById<TextView>(R.id.page_body).text.toString())
        assertEquals(View.GONE, result.findViewById<View>(R.id.page_title).visibility)
        // Title screens keep the end drawer locked shut.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
            result.findViewById<DrawerLayout>(R.id.drawer_layout).getDrawerLockMode(Gravity.END))
        result.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(result.isFinishing)
    }

    @Test
    fun adminGroupsAllGroupsSelectsOrClearsEveryGroupAndFollowsTheOthers() {
        val admin = launch(AdminOptionsActivity::class.java)
        val page = admin.getTopFragment() as AdminOptionsActivity.GroupsPage
        // The server's answer holds four groups, All Groups among them.
        TestServer.waitFor { page.groups.size == 4 }
        assertEquals("Participant Groups", admin.findViewById<TextView>(R.id.title_text).text.toString())
        val list = page.view as RecyclerView
        fun tap(name: String) {
            // Measuring and laying out before each tap binds rows for the current data, so a view
            // holder exists at that position.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(page.groups.indexOfFirst { it.name == name })!!.itemView.performClick()
        }
        fun selected() = page.groups.filter { it.selected == true }.map { it.name }

        assertEquals(listOf<String>(), selected())
        // Tapping All Groups checks every group.
        tap("All Groups")
        assertEquals(listOf("All Groups", "Speakers", "Sponsors", "Staff"), selected())
        // Unchecking one group unchecks All Groups as well.
        tap("Sponsors")
        assertEquals(listOf("Speakers", "Staff"), selected())
        // Checking that group again, with all the rest checked, checks All Groups too.
        tap("Sponsors")
        assertEquals(listOf("All Groups", "Speakers", "Sponsors", "Staff"), selected())
        // Tapping All Groups again clears every group.
        tap("All Groups")
        assertEquals(listOf<String>(), selected())
    }

    @Test
    fun postToCommunityFromTheStreamPostsTheTextAndClosesWithOk() {
        val main = startMain()
        main.tap("p_activity_stream")
        // The post screen is started for a result, so its intent is read from that queue and then
        // launched as it is.
        main.findViewById<View>(R.id.main_post).performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(PostToCommunityActivity::class.java.name, request.component?.className)

        val post = launch(PostToCommunityActivity::class.java, request)
        val bar = post.findViewById<TitleBar>(R.id.title_bar)
        // Child 0 is the main title and child 1 is the minor title.
        assertEquals("Share with the community", (bar.getChildAt(0) as TextView).text.toString())
        assertEquals("Tech Summit 2026", (bar.getChildAt(1) as TextView).text.toString())
        post.findViewById<EditText>(R.id.post_content).setText("Hello summit")
        post.findViewById<View>(R.id.post_submit).performClick()
        // Submitting sends the post through the server; the screen finishes once the answer
        // arrives.
        TestServer.waitFor { post.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(post).resultCode)

        // Handing RESULT_OK back to main makes it toast the success message.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        assertEquals("Your post was shared.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun routerOpensSpacesAndLinksAndTellsOfUnknownKeys() {
        val main = startMain()
        // A known page key starts its activity.
        SimpleRouter.analysisUrl(main, SimpleRouter.P_SPACES)
        assertEquals(CampusActivity::class.java.name, main.next())
        // A web link opens WebActivity, with the link under the url extra key that WebActivity
        // reads.
        SimpleRouter.analysisUrl(main, "https://www.example.com/summit")
        shadowOf(main).nextStartedActivity.let {
            assertEquals(WebActivity::class.java.name, it.component?.className)
            assertEquals("https://www.example.com/summit", it.getStringExtra("url"))
        }
        // p_agenda_day2 puts the agenda page on top of main.
        SimpleRouter.analysisUrl(main, "p_agenda_day2")
        idle()
        assertTrue(main.getTopFragment() is AgendasFragment)
        // An unknown key only toasts and starts nothing.
        SimpleRouter.analysisUrl(main, "p_nothing")
        assertEquals("This page is not available.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, main.next())
    }
}
