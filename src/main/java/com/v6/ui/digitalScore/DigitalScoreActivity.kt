/*
 * Two title screens made of generic titled pages: a score screen, and a result screen for one
 * user. toDigitalResultActivity puts the user id into the intent under EXTRA_USER_ID, and onCreate
 * reads it back into the page's second line.
 */
package com.v6.ui.digitalScore

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.cyrozo.ixrodex.ui.main.TitledPage
import com.v6.BaseTitleActivity

/** For users without a region yet. */
class DigitalScoreActivity : BaseTitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDefaultFragment(TitledPage().titled("Digital Transformation Score"))
    }

    companion object {
        @JvmStatic
        fun toDigitalScoreActivity(activity: Activity) = activity.startActivity(Intent(activity, DigitalScoreActivity::class.java))
    }
}

/** The result of the user it was given. */
class DigitalResultActivity : BaseTitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra is null, and the template then shows "User null".
        val userId = intent.getStringExtra(EXTRA_USER_ID)
        setDefaultFragment(TitledPage().titled("Digital Transformation Result", "User $userId"))
    }

    companion object {
        const val EXTRA_USER_ID = "userId"

        @JvmStatic
        fun toDigitalResultActivity(activity: Activity, userId: String?) =
            activity.startActivity(Intent(activity, DigitalResultActivity::class.java).putExtra(EXTRA_USER_ID, userId))
    }
}
