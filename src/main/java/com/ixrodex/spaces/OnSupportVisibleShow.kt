/*
 * Finishes a visit to the spaces screen once sign-in has succeeded. On first use it attaches the
 * pager adapter and the booking subscription, then it runs the queued actions. It reaches the
 * SpacesFragment as outer.outer.outer and passes itself to OnBookedResult.
 */
package com.ixrodex.spaces

import androidx.lifecycle.Lifecycle
import com.ixrodex.R
import com.ixrodex.spaces.book.rooms.BookFragment
import com.ixrodex.widget.NoScrollViewPager
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDisposable

internal class OnSupportVisibleShow(val outer: OnSupportVisibleAuthorize) : () -> Unit {

    override fun invoke() {
        // Stops here when the fragment is detached and has no context.
        if (outer.outer.outer.context == null) {
            return
        }
        val spacesContainer = outer.outer.outer.requireView().findViewById<NoScrollViewPager>(R.id.spaces_container)
        // The pages are attached only once, on the first authorized visit.
        if (spacesContainer.adapter == null) {
            // Keeps all four pages loaded, so switching tabs never recreates them.
            spacesContainer.offscreenPageLimit = Int.MAX_VALUE
            spacesContainer.adapter = SpacesFragment.PagesAdapter(
                outer.outer.outer.childFragmentManager,
                outer.outer.outer.mFragments.map { it.page }
            )
            BookFragment.onBookedResultProcess()
                .autoDisposable(AndroidLifecycleScopeProvider.from(outer.outer.outer, Lifecycle.Event.ON_DESTROY))
                .subscribe(OnBookedResult(this), OnBookedFailure)
        }
        // Queued actions run in the order they were added; then the queue is emptied so later
        // calls run directly.
        for (method in outer.outer.outer.runOnVisible) {
            method.invoke()
        }
        outer.outer.outer.runOnVisible.clear()
        outer.outer.outer.isOnVisible = true
    }
}
