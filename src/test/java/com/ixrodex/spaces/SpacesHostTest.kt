/*
 * Checks the Spaces host screen. The footer has four tabs, and selecting one sets the title bar. A
 * failed sign-in is reported and can be retried. A missing default floor sends the user to
 * settings to pick one, and denied location shows a dialog whose Not now button still lets the
 * pages load.
 */
package com.ixrodex.spaces

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixrodex.R
import com.ixrodex.pack.CampusActivity
import com.ixrodex.widget.NoScrollViewPager
import com.melvetix.common.permissions.PermissionsBuilder
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Spaces host (permissions, default location, sign-in, four tabs naming the title). */
class SpacesHostTest : SpacesTestBase() {

    @Test
    fun storedFloorOpensTheFourPagesTabsSetTheTitleAndAFailedSignInCanBeRetried() {
        val a = open()
        tab(a, 0)
        assertEquals(4, a.findViewById<TabLayout>(R.id.spaces_footer).tabCount)
        assertEquals("Spaces", title(a))
        tab(a, 3)
        assertEquals("Settings", title(a))
        tab(a, 2)
        assertEquals("Spaces", title(a))

        val spaces = spaces(a)
        // Marks a sign-in as running, so the failure handler can be seen clearing the flag.
        spaces.isAuthorizing = true
        // The handler shows the error message as a toast and resets isAuthorizing.
        AuthorizeFailure(spaces) {}.accept(RuntimeException("Please sign in again"))
        assertFalse(spaces.isAuthorizing)
        assertEquals("Please sign in again", ShadowToast.getTextOfLatestToast())
        var signedIn = false
        // A retry through authorize calls back once sign-in succeeds.
        spaces.authorize { signedIn = true }
        waitFor { signedIn }
    }

    @Test
    fun withoutADefaultFloorTheDialogLeadsToTheSettingWhereOneIsChosen() {
        // With no stored floor, the screen shows a dialog instead of loading the pages.
        SpacesHelper.mDefaultFloorId = ""
        val a = open()
        val spacesScreen = controller
        ok(string(R.string.spaces_default_location_not_set))
        // Confirming the dialog starts the settings activity, which is built here from the started
        // intent.
        val settings = Robolectric.buildActivity(CampusActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("Settings", title(settings))
        val floors = settings.findViewById<RecyclerView>(R.id.spaces_settings_floors)
        waitFor { rowTexts(floors).size == 3 }
        // Choosing the second floor stores both the floor id and the building id, and that row
        // gets a check mark.
        rows(floors)[1].performClick()
        assertEquals("f2" to "g1", SpacesHelper.mDefaultFloorId to SpacesHelper.mDefaultBuildId)
        assertEquals("✓ North Campus, Floor 2", rowTexts(floors)[1])
        spacesScreen.pause().resume() // back in Spaces, which goes on with the chosen floor
        tab(a, 0)
        waitFor { texts(a.findViewById(R.id.spaces_map_floor)) == listOf("North Campus, Floor 2") }
    }

    @Test
    fun deniedLocationOffersTheSettingsAndGoesOnAfterNotNow() {
        shadowOf(RuntimeEnvironment.getApplication())
            .denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val a = open()
        waitFor { true }
        // With location denied, the pager has no adapter yet.
        assertNull(a.findViewById<NoScrollViewPager>(R.id.spaces_container).adapter)
        val denied = PackageManager.PERMISSION_DENIED
        // Reports both location permissions as denied.
        spaces(a).onRequestPermissionsResult(PermissionsBuilder.REQUEST_CODE, arrayOf(), intArrayOf(denied, denied))
        (dialog(string(R.string.spaces_not_now)) as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // tab waits for the pager adapter, so reaching this step shows that the pages loaded.
        tab(a, 1)
    }
}
