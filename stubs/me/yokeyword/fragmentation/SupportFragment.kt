// Stand-in for the fragmentation library (me.yokeyword.fragmentation), not served by any registry.
package me.yokeyword.fragmentation

import androidx.fragment.app.Fragment

/**
 * Visible = resumed, not hidden, selected in a pager (user-visible hint) and inside a visible
 * parent. onSupportVisible/onSupportInvisible fire on each change, and children follow.
 */
open class SupportFragment : Fragment(), ISupportFragment {
    private var resumed = false
    private var supportVisible = false

    override fun onSupportVisible() {}
    override fun onSupportInvisible() {}

    fun pop() {
        (activity as? SupportActivity)?.pop()
    }

    fun start(toFragment: ISupportFragment) {
        (activity as? SupportActivity)?.start(toFragment)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        dispatchVisible()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        dispatchVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dispatchVisible()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        dispatchVisible()
    }

    @Suppress("DEPRECATION")
    private fun dispatchVisible() {
        val visible = resumed && !isHidden && userVisibleHint &&
                (parentFragment as? SupportFragment)?.supportVisible != false
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) onSupportVisible() else onSupportInvisible()
        if (isAdded) childFragmentManager.fragments.forEach { (it as? SupportFragment)?.dispatchVisible() }
    }
}
