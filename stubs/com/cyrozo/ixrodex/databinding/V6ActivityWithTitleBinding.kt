// Stand-in for the class the data-binding compiler would generate from layout v6_activity_with_title.
package com.cyrozo.ixrodex.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import com.cyrozo.ixrodex.R
import com.v6.ui.TitleVM

class V6ActivityWithTitleBinding(root: View) : ViewDataBinding(root) {
    val drawerLayout: DrawerLayout = root.findViewById(R.id.drawer_layout)
    val rightDrawer: View = root.findViewById(R.id.right_drawer)
    val titleText: TextView = root.findViewById(R.id.title_text)

    /** The layout variable: its title is shown in title_text and kept in sync. */
    var titlteVm: TitleVM? = null
        set(value) {
            field = value
            value?.title?.let { title ->
                title.addOnPropertyChangedCallback { titleText.text = it }
                titleText.text = title.get()
            }
        }
}
