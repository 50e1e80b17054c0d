/*
 * Builds Retrofit service proxies for the server APIs and supplies the current user and meeting.
 * api compares AppConfig.serverUrl() on every access and reuses the cached proxy only while the
 * URL is unchanged. All APIs share one Retrofit per base URL through a synchronized map, and one
 * OkHttp client with HeaderInterceptor. serverMessage() turns a failed call into text for the
 * user.
 */
package com.ixrodex.basic

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrodex.AppConfig
import com.ixrodex.main.source.meetings.entities.MeetingEntity
import com.ixrodex.user.source.entities.UserEntity
import com.ixrodex.utils.GlobalHelper
import com.v6.ui.mec.HeaderInterceptor
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Base of the server APIs: `object XxxApi : BasicApi<XxxApi.Service>(Service::class.java)`.
 * [api] is rebuilt when AppConfig.serverUrl() changes; one Retrofit is kept per base URL.
 */
abstract class BasicApi<S>(private val serviceClass: Class<S>) {
    val mGson: Gson = Gson()
    private var cached: Pair<String, S>? = null

    val api: S
        get() {
            val url = AppConfig.serverUrl()
            cached?.let { if (it.first == url) return it.second }
            return retrofit(url).create(serviceClass).also { cached = url to it }
        }

    /**
     * Throws NullPointerException when GlobalHelper has no user; meeting() does the same when no
     * meeting is chosen.
     */
    fun user(): UserEntity = GlobalHelper.getUser()!!

    fun meeting(): MeetingEntity = GlobalHelper.getMeeting()!!

    companion object {
        private val client by lazy { OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).build() }
        private val retrofits = HashMap<String, Retrofit>()

        @JvmStatic
        @Synchronized
        fun retrofit(baseUrl: String): Retrofit = retrofits.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
    }
}

/** The server's `{"error": ...}` text of a failed call, else the exception's message. */
fun Throwable.serverMessage(): String {
    if (this is HttpException) {
        try {
            response()?.errorBody()?.string()?.let {
                // A body that cannot be read or parsed, or has no "error" key, throws here; the
                // catch block swallows that and falls through to the exception's message.
                return Gson().fromJson(it, JsonObject::class.java).get("error").asString
            }
        } catch (e: Exception) {
        }
    }
    return message ?: toString()
}
