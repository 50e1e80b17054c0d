/*
 * Hosts a chosen meeting: MainPage fills the body, and SlideMenuMeetingFragment sits in the right
 * drawer and is passed to patchSlideMenu. Pages call rightToggle to open or close the drawer,
 * showCancelableDialog for yes/no questions, and postDelayed to run work on the main thread.
 * Runnables that are still pending are dropped in onDestroy.
 */
package com.cyrozo.ixrodex.ui.main

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout

import com.cyrozo.ixrodex.R
import com.ixrodex.slidemenu.meeting.SlideMenuMeetingFragment
import com.ixrodex.utils.GlobalHelper
import com.v6.BaseActivity

/** The chosen meeting: MainPage as root, the slide menu in the right drawer. */
class MainActivity : BaseActivity() {
    private lateinit var drawer: DrawerLayout
    private val handler = Handler(Looper.getMainLooper())

    override fun getBodyId() = R.id.main_body
    override fun getContentLayout() = R.layout.main_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentLayout)
        drawer = findViewById(R.id.main_drawer)
        // MainPage is added only on first creation; after a restore the fragment manager brings it
        // back itself.
        if (savedInstanceState == null) loadRootFragment(bodyId, MainPage())
        val slideMenu = SlideMenuMeetingFragment()
        // commitNow, not commit, so the menu fragment is attached before patchSlideMenu receives
        // it. Using replace keeps a single menu fragment even after a restore.
        supportFragmentManager.beginTransaction().replace(R.id.main_menu, slideMenu).commitNow()
        patchSlideMenu(this, slideMenu)
    }

    fun rightToggle() {
        if (drawer.isDrawerOpen(Gravity.END)) drawer.closeDrawer(Gravity.END) else drawer.openDrawer(Gravity.END)
    }

    fun showCancelableDialog(title: String, message: String, onConfirm: View.OnClickListener) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { d, _ -> onConfirm.onClick((d as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)) }
            .show()
    }

    fun postDelayed(action: Runnable, delayMillis: Long = 0) {
        handler.postDelayed(action, delayMillis)
    }

    override fun onDestroy() {
        // Clears every pending runnable so that none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun getMeetingId(): String? = GlobalHelper.meeting?.id
    }
}
