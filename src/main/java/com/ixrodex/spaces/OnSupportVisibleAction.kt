package com.ixrodex.spaces

/**
 * First step of the visible chain, run once permissions are settled: default location, then
 * authorize (OnSupportVisibleAuthorize), then the pages. Runs at most once, as the permission
 * callbacks may fire once per permission.
 */
internal class OnSupportVisibleAction(val outer: SpacesFragment) : () -> Unit {
    private var done = false

    override fun invoke() {
        if (done) return
        done = true
        outer.setDefaultLocation(OnSupportVisibleAuthorize(this))
    }
}
