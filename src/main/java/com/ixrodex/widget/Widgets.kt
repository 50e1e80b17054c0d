package com.ixrodex.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixrodex.AppConfig
import com.ixrodex.user.source.entities.UserEntity
import com.melvetix.common.bindImage

open class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)

/** Shows the user's image (a server path or URL); no image leaves the view empty. */
fun AvatarView.bindAvatar(user: UserEntity?) = bindImage(AppConfig.getImageUrl(user?.image))

open class CButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs)

/** A ViewPager that the user cannot swipe; pages change only through setCurrentItem. */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    override fun onTouchEvent(ev: MotionEvent?) = false
    override fun onInterceptTouchEvent(ev: MotionEvent?) = false
}

/**
 * Fills the TabLayout with one custom tab view per item and reports selections. The listener is
 * added after the tabs, so the automatic selection of the first tab is not reported.
 */
abstract class TabLayoutAdapter<T>(tabLayout: TabLayout, private val data: List<T>) {
    abstract fun onCreateItemView(position: Int, data: T, parent: TabLayout): View

    open fun onSelectedListener(tab: TabLayout.Tab, data: T) {}

    init {
        data.forEachIndexed { i, item ->
            tabLayout.addTab(tabLayout.newTab().setCustomView(onCreateItemView(i, item, tabLayout)))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = onSelectedListener(tab, this@TabLayoutAdapter.data[tab.position])
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }
}
