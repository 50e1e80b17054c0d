package com.cyrozo.ixrodex

import android.util.Log

/** Page-view metrics: recorded in the log; no analytics service is used. */
class Metric private constructor() {
    private val events = ArrayList<String>()

    fun viewPage(page: String, meetingId: String?): Metric = apply { events += "view $page meeting=$meetingId" }

    fun commit() = events.forEach { Log.i("Metric", it) }

    companion object {
        const val P_NEWS_MEMBER_POST = "news_member_post"

        @JvmStatic
        fun init() = Metric()
    }
}
