package com.ixrodex.pack

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrodex.R
import com.ixrodex.spaces.SpacesFragment
import com.ixrodex.spaces.settings.SettingsFragment
import com.ixrodex.universal.UniversalSearchFragment
import com.melvetix.common.base.BasicActivity
import com.melvetix.widget.title.TitleBar

/** The Spaces screen: a title bar over SpacesFragment, the universal search page or the Spaces settings. */
class CampusActivity : BasicActivity() {
    companion object {
        private const val PAGE = "page"

        /**
         * Opened from a CampusActivity itself (the "default location not set" dialog goes through the
         * router), it shows the Spaces settings, where the default building and floor are chosen.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, universalSearch: Boolean = false) {
            val page = if (universalSearch) 1 else if (context is CampusActivity) 2 else 0
            context.startActivity(Intent(context, CampusActivity::class.java).putExtra(PAGE, page)
                .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.campus_activity)
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        if (savedInstanceState != null) return
        when (intent.getIntExtra(PAGE, 0)) {
            1 -> {
                titleBar.setMMainTitle(getString(R.string.universal_search))
                loadRootFragment(R.id.campus_container, UniversalSearchFragment())
            }
            2 -> {
                titleBar.setMMainTitle(getString(R.string.Settings))
                loadRootFragment(R.id.campus_container, SettingsFragment.instance())
            }
            else -> loadRootFragment(R.id.campus_container, SpacesFragment.instance().apply {
                onPageChangeListener = { titleBar.setMMainTitle(it) }
            })
        }
    }
}
