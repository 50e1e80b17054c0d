// Stand-in for the fragmentation library (me.yokeyword.fragmentation), not served by any registry.
package me.yokeyword.fragmentation

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/**
 * Keeps a stack of fragments in one container: start adds on top and hides the old top, pop
 * removes the top and shows the one below. Visibility callbacks come from SupportFragment.
 */
open class SupportActivity : AppCompatActivity() {
    private val stack = ArrayList<Fragment>()
    private var containerId = 0
    val supportDelegate = SupportActivityDelegate()

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) =
        loadRootFragment(containerId, toFragment, true, true)

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment, addToBackStack: Boolean, allowAnimation: Boolean) {
        this.containerId = containerId
        commit {
            stack.forEach { remove(it) }
            stack.clear()
            push(toFragment)
        }
    }

    fun start(toFragment: ISupportFragment) = start(toFragment, ISupportFragment.STANDARD)

    fun start(toFragment: ISupportFragment, launchMode: Int) {
        // SINGLETASK brings back the instance already on the stack instead of adding another.
        if (launchMode == ISupportFragment.SINGLETASK && stack.any { it.javaClass == toFragment.javaClass }) {
            popTo(toFragment.javaClass, false)
            return
        }
        commit {
            stack.lastOrNull()?.let { hide(it) }
            push(toFragment)
        }
    }

    fun pop() {
        if (stack.size > 1) popFrom(stack.size - 1)
    }

    fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        val i = stack.indexOfLast { it.javaClass == targetFragmentClass }
        if (i >= 0) popFrom(if (includeTargetFragment) i else i + 1)
    }

    fun getTopFragment(): ISupportFragment? = stack.lastOrNull() as ISupportFragment?

    open fun onBackPressedSupport() {
        if (stack.size > 1) pop() else finish()
    }

    override fun onBackPressed() = onBackPressedSupport()

    private fun popFrom(index: Int) {
        if (index >= stack.size) return
        commit {
            while (stack.size > index) remove(stack.removeAt(stack.size - 1))
            stack.lastOrNull()?.let { show(it) }
        }
    }

    private fun FragmentTransaction.push(f: ISupportFragment) {
        val fragment = f as Fragment
        stack.add(fragment)
        add(containerId, fragment, fragment.javaClass.name)
    }

    private inline fun commit(block: FragmentTransaction.() -> Unit) {
        supportFragmentManager.beginTransaction().apply(block).commitAllowingStateLoss()
        // Inside another transaction (e.g. a fragment's onViewCreated) it runs right after that one.
        try {
            supportFragmentManager.executePendingTransactions()
        } catch (e: IllegalStateException) {
        }
    }
}

class SupportActivityDelegate {
    private val handler = Handler(Looper.getMainLooper())
    fun post(runnable: Runnable) {
        handler.post(runnable)
    }
}
