/*
 * A host screen with a title bar; the int extra PAGE chooses its content: universal search, Spaces
 * settings, or SpacesFragment by default. start() sets that extra, and any unknown value falls to
 * the Spaces page. Search and settings get a fixed title, while the Spaces page sets the title
 * itself through onPageChangeListener.
 */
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
        const val SPACES = 0
        const val UNIVERSAL_SEARCH = 1
        const val SETTINGS = 2

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, page: Int = SPACES) {
            context.startActivity(Intent(context, CampusActivity::class.java).putExtra(PAGE, page))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.campus_activity)
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        // After a restore the fragment manager brings the page back, so nothing is loaded again
        // and no title is set here.
        if (savedInstanceState != null) return
        when (intent.getIntExtra(PAGE, SPACES)) {
            UNIVERSAL_SEARCH -> {
                titleBar.setMainTitle(getString(R.string.universal_search))
                loadRootFragment(R.id.campus_container, UniversalSearchFragment())
            }
            SETTINGS -> {
                titleBar.setMainTitle(getString(R.string.Settings))
                loadRootFragment(R.id.campus_container, SettingsFragment.instance())
            }
            else -> loadRootFragment(R.id.campus_container, SpacesFragment.instance().apply {
                // The title follows whatever text SpacesFragment reports when its page changes.
                onPageChangeListener = { titleBar.setMainTitle(it) }
            })
        }
    }
}
