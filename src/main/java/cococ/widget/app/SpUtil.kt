package cococ.widget.app

import android.content.Context
import com.ixrodex.basic.BusinessApp

/**
 * Key-value store in the app's SharedPreferences. The preferences are looked up on every call,
 * so it always follows the current application.
 */
class SpUtil private constructor() {
    private val sp get() = BusinessApp.instance().getSharedPreferences("ixrodex", Context.MODE_PRIVATE)

    fun save(key: String, value: String?) = sp.edit().putString(key, value).apply()
    fun save(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getString(key: String): String? = sp.getString(key, null)
    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)
    fun remove(key: String) = sp.edit().remove(key).apply()

    companion object {
        private val INSTANCE = SpUtil()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
