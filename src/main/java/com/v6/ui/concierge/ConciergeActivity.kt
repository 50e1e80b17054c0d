/*
 * A title screen whose only content is a generic titled page named Concierge, started by a plain
 * intent with no extras.
 */
package com.v6.ui.concierge

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.cyrozo.ixrodex.ui.main.TitledPage
import com.v6.BaseTitleActivity

class ConciergeActivity : BaseTitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDefaultFragment(TitledPage().titled("Concierge"))
    }

    companion object {
        @JvmStatic
        fun toConciergeActivity(activity: Activity) = activity.startActivity(Intent(activity, ConciergeActivity::class.java))
    }
}
