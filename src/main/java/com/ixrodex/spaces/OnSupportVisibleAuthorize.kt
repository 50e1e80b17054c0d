/*
 * Asks the SpacesFragment to sign in, with OnSupportVisibleShow as the next step.
 */
package com.ixrodex.spaces

internal class OnSupportVisibleAuthorize(val outer: OnSupportVisibleAction) : () -> Unit {

    override fun invoke() {
        outer.outer.authorize(OnSupportVisibleShow(this))
    }
}
