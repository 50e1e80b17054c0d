/*
 * Fetches surveys from V6Api and, on success, saves their JSON text in preferences under
 * KEY_SURVEYS before emitting them.
 */
package com.ixrodex.notifications.source

import cococ.widget.app.SpUtil

import com.google.gson.JsonArray
import com.v6.ui.mec.V6Api

import io.reactivex.Single

object NotificationsSource {
    const val KEY_SURVEYS = "surveys"

    /** Fetches the meeting's surveys and keeps them. */
    fun syncSurveys(): Single<JsonArray> =
        V6Api.surveys().doOnSuccess { SpUtil.getInstance().save(KEY_SURVEYS, it.toString()) }
}
