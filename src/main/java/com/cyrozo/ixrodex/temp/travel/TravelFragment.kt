/*
 * Opens a TitledPage titled "Travel & Logistics" in the given activity and passes launchMode
 * through to that activity's start call.
 */
package com.cyrozo.ixrodex.temp.travel

import com.cyrozo.ixrodex.ui.main.TitledPage
import com.melvetix.common.base.BasicActivity

class TravelFragment : TitledPage() {
    companion object {
        @JvmStatic
        fun start(activity: BasicActivity, launchMode: Int) = activity.start(TravelFragment().titled("Travel & Logistics"), launchMode)
    }
}
