package com.ixrodex.redirect

import android.app.Activity
import android.net.Uri
import android.widget.Toast

import com.cyrozo.ixrodex.temp.agenda.AgendasFragment
import com.ixrodex.pack.CampusActivity
import com.melvetix.common.base.BasicActivity
import com.tool.WebActivity

/** Opens the screen a page key or a link names. */
object SimpleRouter {
    const val P_SPACES = "p_spaces"
    const val P_SCHEDULING_OFFICE = "P_SCHEDULING_OFFICE"
    const val P_UNIVERSAL_SEARCH = "p_universal_search"

    private var tempAgenda: ((Any) -> Unit)? = null

    /** Shows an agenda page in the main screen. */
    fun setTempAgenda(show: (Any) -> Unit) {
        tempAgenda = show
    }

    fun start(page: String, activity: BasicActivity) = analysisUrl(activity, page)

    fun analysisUrl(activity: Activity, url: String?) {
        val key = url.orEmpty()
        val agenda = tempAgenda
        when {
            key == P_SPACES -> CampusActivity.start(activity)
            // Where the default building and floor are chosen: the Spaces settings.
            key == P_SCHEDULING_OFFICE -> CampusActivity.start(activity, CampusActivity.SETTINGS)
            key == P_UNIVERSAL_SEARCH -> CampusActivity.start(activity, CampusActivity.UNIVERSAL_SEARCH)
            key.startsWith("http://") || key.startsWith("https://") -> WebActivity.go(activity, key, Uri.parse(key).host ?: key)
            key.startsWith("p_agenda") && agenda != null -> agenda(AgendasFragment.newInstance())
            else -> Toast.makeText(activity, "This page is not available.", Toast.LENGTH_SHORT).show()
        }
    }
}
