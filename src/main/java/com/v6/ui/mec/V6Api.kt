/*
 * Each public call builds its Retrofit request, unwraps the data field of the Resp envelope and
 * runs on the io scheduler. Calls that need the user's token or the meeting id are wrapped in
 * Single.defer. That way user() and meeting() are read when the Single is subscribed rather than
 * when the method is called, and anything they throw becomes the Single's error.
 */
package com.v6.ui.mec

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrodex.basic.BasicApi
import com.ixrodex.main.source.meetings.entities.MeetingEntity
import com.ixrodex.user.source.entities.UserEntity
import com.v6.data.response.SendNotificationInfo

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The server calls of sign-in, meetings and the main screen; results arrive on the main thread. */
object V6Api : BasicApi<V6Api.Service>(Service::class.java) {

    class Resp<T> {
        /**
         * Null when the server sends no data, in which case data() fails the Single instead of
         * emitting null.
         */
        var data: T? = null
    }

    class Version {
        /**
         * Stays 0 if the JSON lacks the field, so every app version passes the version check.
         */
        var lowestVersionCode = 0
    }

    interface Service {
        @POST("m/user/login")
        fun login(@Body body: JsonObject): Single<Resp<UserEntity>>

        @POST("m/user/guest")
        fun guest(@Body body: JsonObject): Single<Resp<UserEntity>>

        @GET("m/app/version")
        fun version(): Single<Resp<Version>>

        @GET("m/meetings")
        fun meetings(@Query("token") token: String): Single<Resp<List<MeetingEntity>>>

        @GET("m/surveys")
        fun surveys(@Query("token") token: String, @Query("meetingId") meetingId: String): Single<Resp<JsonArray>>

        @POST("m/news/post")
        fun post(@Query("token") token: String, @Query("meetingId") meetingId: String, @Body body: JsonObject): Single<Resp<JsonObject>>

        @GET("m/notification/participantTypes")
        fun participantTypes(@Query("token") token: String, @Query("meetingId") meetingId: String):
                Single<Resp<List<SendNotificationInfo.ParticipantTypeBean>>>
    }

    private fun <T> Single<Resp<T>>.data(): Single<T> =
        map { it.data!! }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Each value goes in as a string property; with no pairs the result is an empty object, which
     * is what guest() sends.
     */
    private fun json(vararg pairs: Pair<String, String>) = JsonObject().apply { pairs.forEach { addProperty(it.first, it.second) } }

    fun login(email: String, password: String) = api.login(json("email" to email, "password" to password)).data()

    fun guest() = api.guest(json()).data()

    /**
     * E.g. {"data": {"lowestVersionCode": 12}} gives 12.
     */
    fun lowestVersionCode() = api.version().data().map { it.lowestVersionCode }

    fun meetings() = Single.defer { api.meetings(user().token) }.data()

    fun surveys() = Single.defer { api.surveys(user().token, meeting().id) }.data()

    fun post(content: String) = Single.defer { api.post(user().token, meeting().id, json("content" to content)) }.data()

    fun participantTypes() = Single.defer { api.participantTypes(user().token, meeting().id) }.data()
}
