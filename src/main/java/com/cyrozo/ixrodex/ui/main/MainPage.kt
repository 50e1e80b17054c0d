/*
 * The meeting's home screen. Its title is the meeting name, one button toggles the host's drawer,
 * and another opens the post screen with request code RC_POST. From onCreate to onDestroy the
 * fragment stores itself in the static field live, so other code can reach it through getInstance
 * and call showStream or hideStream.
 */
package com.cyrozo.ixrodex.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cyrozo.ixrodex.R
import com.ixrodex.utils.GlobalHelper
import com.melvetix.common.base.BasicFragment
import com.v6.ui.home.tab0.PostToCommunityActivity

/** The meeting's home; its activity stream holds the "post to community" action. */
class MainPage : BasicFragment() {
    private var stream: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        live = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.main_page, container, false)
        v.findViewById<TextView>(R.id.main_title).text = GlobalHelper.meeting?.name
        // Casts the host to MainActivity, so this page works only inside that activity.
        v.findViewById<View>(R.id.main_menu_button).setOnClickListener { (activity as MainActivity).rightToggle() }
        v.findViewById<View>(R.id.main_post).setOnClickListener { PostToCommunityActivity.toPostToCommunity(this, RC_POST) }
        stream = v.findViewById(R.id.main_stream)
        return v
    }

    fun showStream() {
        // stream is null before the view is inflated, and the safe call makes both methods do
        // nothing then.
        stream?.visibility = View.VISIBLE
    }

    fun hideStream() {
        stream?.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A toast is shown only for RC_POST with RESULT_OK; other results are ignored.
        if (requestCode == RC_POST && resultCode == Activity.RESULT_OK) toast("Your post was shared.")
    }

    override fun onDestroy() {
        // live is cleared only if it still points to this page, because a newer MainPage may
        // already have replaced it in its own onCreate.
        if (live === this) live = null
        super.onDestroy()
    }

    companion object {
        private const val RC_POST = 31
        private var live: MainPage? = null

        @JvmStatic
        fun getInstance(): MainPage = live!!
    }
}
