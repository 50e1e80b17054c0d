/*
 * ViewPager helpers: a transformer that dims pages as they slide away, and a Scroller that forces
 * a fixed page-change duration.
 */
package com.ixrodex.widget.viewpager

import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

/** Pages fade out as they move off centre. */
class ViewPageTransformer1 : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Alpha falls from 1 at centre to 0.5 at one page away and stays there. For example,
        // position -0.4 gives 0.8.
        page.alpha = 1f - min(1f, abs(position)) * 0.5f
    }
}

/** Makes a ViewPager scroll between pages in a fixed time (ms). */
class ViewPagerScroller(context: Context, private val mDuration: Int) : Scroller(context, DecelerateInterpolator()) {
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) =
        super.startScroll(startX, startY, dx, dy, mDuration)

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) =
        super.startScroll(startX, startY, dx, dy, mDuration)

    fun initViewPagerScroll(pager: ViewPager) {
        try {
            // Swaps the pager's private mScroller for this one. If the field cannot be set, the
            // exception is printed and the default scroller stays.
            ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }.set(pager, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
