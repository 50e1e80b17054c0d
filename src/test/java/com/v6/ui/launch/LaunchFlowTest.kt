/*
 * Checks the app's start-up path screen by screen under Robolectric: the launch activity's splash,
 * Bluetooth and permission steps, the guest options, sign-in, the meetings list, and the headers
 * that API requests carry. setUp gives each test a fresh TestServer with the seed data and turns
 * MecVm's automatic jump off, so tests that reach MecActivity see its list. The helpers launch an
 * activity through its lifecycle, take the next activity it started, and poll the main looper
 * until an asynchronous reply has started an activity or shown a dialog. Tests share the signed-in
 * user in CXGlobalTools and GlobalHelper, and the server address in a system property.
 */
package com.v6.ui.launch

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cococ.widget.app.SpUtil

import com.crashlytics.android.Crashlytics
import com.cyrozo.ixrodex.OldIxroDex
import com.cyrozo.ixrodex.R
import com.cyrozo.ixrodex.ui.login.LoginActivity
import com.cyrozo.ixrodex.ui.main.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrodex.utils.GlobalHelper
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import com.tool.WebActivity
import com.v6.ui.guest.GuestOptionActivity
import com.v6.ui.mec.MecActivity
import com.v6.ui.mec.MecVm
import com.v6.ui.mec.V6Api
import com.v6.utils.CXGlobalTools
import com.v6.utils.LegacyUser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import testsupport.TestServer

import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchFlowTest {

    @Before
    fun setUp() {
        TestServer.start()
        // The last test switches this back on and shows that MecActivity then goes on to
        // MainActivity by itself; off, its list stays on screen.
        MecVm.setAutoJump(false)
    }

    /**
     * A signed-in user; its token, userId and email are what the Crashlytics, login and header
     * tests expect to find.
     */
    private fun alice() = LegacyUser().apply { token = "token-alice"; userId = "u1"; useremail = "alice@example.com" }

    private fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.next(): String? = shadowOf(this).nextStartedActivity?.component?.className

    private fun Activity.waitForNext(): String? {
        // Peeks rather than takes, so polling leaves the intent for next(); needed when the start
        // waits on a server reply.
        TestServer.waitFor { shadowOf(this).peekNextStartedActivity() != null }
        return next()
    }

    /**
     * Advances the main looper's clock by the splash delay so the step posted after the splash
     * runs now.
     */
    private fun afterSplash() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashFragment.SPLASH_MS))

    private fun latestAlert(): AlertDialog {
        // The alert may appear only after background work, so this polls the main looper until the
        // newest dialog is a showing AlertDialog.
        TestServer.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Dialog buttons deliver their clicks through the main looper. */
    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startWithoutUserAsksForBluetoothAndPermissionsThenOffersGuestOptions() {
        val activity = launch(LaunchActivity::class.java)
        afterSplash()
        // The shadow Bluetooth adapter is off: "Not now" goes on without it.
        latestAlert().press(DialogInterface.BUTTON_NEGATIVE)
        // Robolectric only records the request; the test answers it by calling
        // onRequestPermissionsResult itself, granting each requested permission.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(RC_PERM, request.requestCode)
        activity.onRequestPermissionsResult(RC_PERM, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // With every permission granted and no signed-in user, the launch activity hands over to
        // the guest options and finishes.
        assertEquals(GuestOptionActivity::class.java.name, activity.next())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startSignedInTagsCrashReportsAndOpensMeetings() {
        CXGlobalTools.setCurrentUser(alice())
        @Suppress("DEPRECATION")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        val activity = launch(LaunchActivity::class.java)
        // Read before afterSplash: the user is handed to Crashlytics while the activity is being
        // created, not after the splash.
        assertEquals("u1", Crashlytics.identifier)
        assertEquals("alice@example.com", Crashlytics.email)
        afterSplash()
        assertEquals(MecActivity::class.java.name, activity.waitForNext())
    }

    @Test
    fun versionBelowServersLowestStopsWithMessage() {
        val seed = Gson().fromJson(File("stubs/server/seed.json").readText(), JsonObject::class.java)
        // The app sends version code 64625 in its headers, so a lowest supported code of 64626
        // puts it one below the minimum.
        seed.getAsJsonObject("version").addProperty("lowestVersionCode", 64626)
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        // TestServer.start reads this property only while building the server; the new server
        // replaces the one setUp started, and the property is cleared so later tests get the
        // normal seed.
        System.setProperty("ixrodex.seed", file.path)
        try {
            TestServer.start()
        } finally {
            System.clearProperty("ixrodex.seed")
        }
        val activity = launch(LaunchActivity::class.java)
        afterSplash()
        val dialog = latestAlert()
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("no longer supported"))
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        assertNull(activity.next())
    }

    @Test
    fun guestOptionsOpenLoginSupportMailTermsAndSignInAGuest() {
        val activity = launch(GuestOptionActivity::class.java)
        fun click(id: Int) = activity.findViewById<View>(id).performClick()

        click(R.id.guest_login)
        assertEquals(LoginActivity::class.java.name, activity.next())
        click(R.id.guest_support)
        // Support opens a mail composer through ACTION_SENDTO; terms opens WebActivity with the
        // page address and its title as extras.
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto:support@example.com", it.dataString)
        }
        click(R.id.guest_terms)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(WebActivity::class.java.name, it.component?.className)
            assertEquals("https://www.example.com/ixrodex/terms", it.getStringExtra("url"))
            assertEquals("Terms of use", it.getStringExtra("title"))
        }

        // Not signed in until continue: the guest sign-in goes through the server, hence
        // waitForNext, and then leaves a generated guest email, the server's userId and the
        // first-entry flag in SpUtil.
        assertFalse(OldIxroDex.getApplication().isLogin())
        click(R.id.guest_continue)
        assertEquals(MecActivity::class.java.name, activity.waitForNext())
        assertTrue(OldIxroDex.getApplication().isLogin())
        assertTrue(SpUtil.getInstance().getString("email")!!.matches(Regex("guest\\d+@example.com")))
        assertEquals(GlobalHelper.user!!.userId, SpUtil.getInstance().getString("userId"))
        assertTrue(SpUtil.getInstance().getBoolean("Is_user_first_entry"))
    }

    @Test
    fun logInRefusesEmptyFieldsAndWrongPasswordAndOpensMeetingsWhenRight() {
        val activity = launch(LoginActivity::class.java)
        fun submit(email: String, password: String) {
            activity.findViewById<EditText>(R.id.login_email).setText(email)
            activity.findViewById<EditText>(R.id.login_password).setText(password)
            activity.findViewById<View>(R.id.login_submit).performClick()
        }

        // An empty password is refused at once, with no wait, so the check runs before any
        // request; a wrong password is refused only when the server answers.
        submit("alice@example.com", "")
        assertEquals("Please enter your email and password.", ShadowToast.getTextOfLatestToast())
        submit("alice@example.com", "wrong")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "Wrong email or password" }
        assertFalse(OldIxroDex.getApplication().isLogin())

        submit("alice@example.com", "secret")
        assertEquals(MecActivity::class.java.name, activity.waitForNext())
        assertEquals("token-alice", CXGlobalTools.getCurrentUser()!!.token)
        assertEquals("token-alice", GlobalHelper.user!!.token)
    }

    @Test
    fun meetingsListedChoiceOpensMainScreenAndSingleMeetingJumpsAfterSignIn() {
        CXGlobalTools.setCurrentUser(alice())
        val activity = launch(MecActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.mec_list)
        // The adapter can be null until the meetings arrive, hence the safe call; the seed holds
        // one meeting.
        TestServer.waitFor { list.adapter?.count == 1 }
        assertEquals("Tech Summit 2026", list.adapter.getItem(0))
        shadowOf(list).performItemClick(0)
        assertEquals(MainActivity::class.java.name, activity.next())
        assertEquals("m1", GlobalHelper.meeting!!.id)

        // Cleared so the second assertion proves the automatic jump chose the meeting again.
        GlobalHelper.meeting = null
        MecVm.setAutoJump(true)
        assertEquals(MainActivity::class.java.name, launch(MecActivity::class.java).waitForNext())
        assertEquals("Tech Summit 2026", GlobalHelper.meeting!!.name)
    }

    @Test
    fun requestsCarryAppHeadersAndTokenOnceSignedIn() {
        val seen = ArrayList<Headers>()
        // Port 0 lets the system pick a free port; the handler records each request's headers and
        // answers with just a lowest version code.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                synchronized(seen) { seen += ex.requestHeaders }
                val body = """{"data":{"lowestVersionCode":1}}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        System.setProperty("ixrodex.server.url", "http://127.0.0.1:${server.address.port}/")
        try {
            // subscribe() with no callbacks just sends the request; the test waits for it to
            // arrive before signing in, so the first request is made with no user.
            V6Api.lowestVersionCode().subscribe()
            TestServer.waitFor { synchronized(seen) { seen.size == 1 } }
            CXGlobalTools.setCurrentUser(alice())
            V6Api.lowestVersionCode().subscribe()
            TestServer.waitFor { synchronized(seen) { seen.size == 2 } }
        } finally {
            server.stop(0)
        }
        for (h in seen) {
            assertEquals("v7.1.51", h.getFirst("cx_version"))
            assertEquals("64625", h.getFirst("cx_version_code"))
            assertEquals("Android", h.getFirst("cx_device_os"))
            assertTrue(h.getFirst("cx_timezone").isNotEmpty())
        }
        // Only the token differs: absent with no user, the user's token once one is set.
        assertNull(seen[0].getFirst("cx_token"))
        assertEquals("token-alice", seen[1].getFirst("cx_token"))
    }
}
