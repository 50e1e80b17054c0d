// Stand-in for the fragmentation library (me.yokeyword.fragmentation), not served by any registry.
package me.yokeyword.fragmentation

interface ISupportFragment {
    fun onSupportVisible()
    fun onSupportInvisible()

    companion object {
        const val STANDARD = 0
        const val SINGLETASK = 1
    }
}
