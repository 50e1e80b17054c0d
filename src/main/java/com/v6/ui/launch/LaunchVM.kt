package com.v6.ui.launch

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Holds the launch screen's pending requests; they are dropped when the screen pauses. */
class LaunchVM {
    private val disposables = CompositeDisposable()

    fun add(d: Disposable) {
        disposables.add(d)
    }

    fun unSubscribe() = disposables.clear()
}
