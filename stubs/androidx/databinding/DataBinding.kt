// Stand-in for the androidx data-binding runtime (DataBindingUtil, ViewDataBinding, ObservableField), not served here.
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

abstract class ViewDataBinding(val root: View)

object DataBindingUtil {
    /**
     * Sets the layout as content and builds `<R package>.databinding.<LayoutName>Binding(root)`,
     * the class the data-binding compiler would generate (hand-written here).
     */
    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val res = activity.resources
        val name = res.getResourceEntryName(layoutId).split('_')
            .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        @Suppress("UNCHECKED_CAST")
        return Class.forName("${res.getResourcePackageName(layoutId)}.databinding.${name}Binding")
            .getConstructor(View::class.java).newInstance(root) as T
    }
}

/** A value that tells its listeners when set to a different value. */
open class ObservableField<T>(private var value: T? = null) {
    private val callbacks = ArrayList<(T?) -> Unit>()

    fun get(): T? = value

    fun set(value: T?) {
        if (value == this.value) return
        this.value = value
        callbacks.toList().forEach { it(value) }
    }

    fun addOnPropertyChangedCallback(callback: (T?) -> Unit) {
        callbacks.add(callback)
    }
}
