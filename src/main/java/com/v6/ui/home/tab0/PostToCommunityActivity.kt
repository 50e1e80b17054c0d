/*
 * Hosts the community post screen. It logs a page view for the current meeting, places
 * PostFragment in the container and fills the title bar from the current meeting. Callers open it
 * through the companion helper with startActivityForResult, so the calling fragment receives the
 * result under its own request code.
 */
package com.v6.ui.home.tab0

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ixrodex.news.ui.post.PostFragment
import com.ixrodex.utils.GlobalHelper
import com.melvetix.common.base.BasicActivity
import com.v6.widget.title.TitleBar
import com.cyrozo.ixrodex.Metric
import com.cyrozo.ixrodex.R
import com.cyrozo.ixrodex.ui.main.MainActivity

class PostToCommunityActivity : BasicActivity() {

    companion object {
        fun toPostToCommunity(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(fragment.context, PostToCommunityActivity::class.java),
                requestCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Metric.init().viewPage(Metric.P_NEWS_MEMBER_POST, MainActivity.getMeetingId()).commit()

        setContentView(R.layout.post_to_community)
        loadRootFragment(R.id.container, PostFragment.instance())

        // Each title is replaced only when the meeting value is non-null and non-empty. Otherwise
        // the title bar keeps whatever the layout gives it.
        if (!GlobalHelper.getMeeting()?.newsMemberPostHeaderTitle.isNullOrEmpty()) {
            findViewById<TitleBar>(R.id.title_bar).setMainTitle(GlobalHelper.getMeeting()?.newsMemberPostHeaderTitle!!)
        }
        if (!GlobalHelper.getMeeting()?.name.isNullOrEmpty()) {
            findViewById<TitleBar>(R.id.title_bar).setMinorTitle(GlobalHelper.getMeeting()?.name!!)
        }
    }
}
