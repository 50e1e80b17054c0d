package com.ixrodex.spaces

import com.ixrodex.basic.serverMessage
import io.reactivex.functions.Consumer

/** Sign-in failed: allows the next authorize() and tells the user; the pages stay closed. */
class AuthorizeFailure(private val fragment: SpacesFragment, private val next: () -> Unit) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        fragment.isAuthorizing = false
        error.printStackTrace()
        if (fragment.context != null) fragment.toast(error.serverMessage())
    }
}
