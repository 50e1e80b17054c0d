/*
 * Prints the stack trace of any error from the booking-result stream.
 */
package com.ixrodex.spaces

import io.reactivex.functions.Consumer

internal object OnBookedFailure : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}
