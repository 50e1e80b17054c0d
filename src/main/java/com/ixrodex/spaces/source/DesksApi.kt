/*
 * Implements IDesksApi over a Retrofit service. Each call sends the user's token and the meeting
 * id, converts times between milliseconds and seconds, and runs on the io scheduler. The JSON
 * answer is mapped either to its "data" array parsed by Gson or to a success flag through
 * SuccessMapper. Results arrive on an io thread, so UI callers must switch to the main thread.
 */
package com.ixrodex.spaces.source

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixrodex.basic.BasicApi
import com.ixrodex.spaces.source.calendar.entity.SeatsAvailableEntity
import com.ixrodex.spaces.source.entites.SeatsEventEntity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Desk reservations on the server. Times in and out are epoch milliseconds; the server takes seconds. */
class DesksApi : BasicApi<DesksApi.Service>(Service::class.java), IDesksApi {

    override fun listEvent(): Single<MutableList<SeatsEventEntity>> =
        api.listEvent(user().token, meeting().id).map {
            // The server's seconds are scaled in place, so 3_600 becomes 3_600_000 before any
            // caller sees the list.
            mGson.fromJson<MutableList<SeatsEventEntity>>(it.getAsJsonArray("data"), object : TypeToken<MutableList<SeatsEventEntity>>() {}.type)
                .onEach { e -> e.start *= 1000; e.end *= 1000 }
        }.subscribeOn(Schedulers.io())

    /**
     * Integer division drops the part below a second: 90_500 ms is sent as "90".
     */
    override fun insertEvent(seatId: String, start: Long, end: Long): Single<Boolean> =
        api.insertEvent(user().token, meeting().id, seatId, "${start / 1000}", "${end / 1000}").map(SuccessMapper()).subscribeOn(Schedulers.io())

    override fun deleteEvent(reservationId: String): Single<Boolean> =
        api.deleteEvent(user().token, meeting().id, reservationId).map(SuccessMapper()).subscribeOn(Schedulers.io())

    override fun updateEvent(reservationId: String, start: Long, end: Long): Single<Boolean> =
        api.updateEvent(user().token, meeting().id, reservationId, "${start / 1000}", "${end / 1000}").map(SuccessMapper()).subscribeOn(Schedulers.io())

    /**
     * seatIds is sent as a single string. The "data" array is parsed as it comes, with no time
     * scaling.
     */
    override fun freeBusy(seatIds: String, start: Long, end: Long): Single<MutableList<SeatsAvailableEntity>> =
        api.freeBusy(user().token, meeting().id, seatIds, "${start / 1000}", "${end / 1000}").map {
            mGson.fromJson<MutableList<SeatsAvailableEntity>>(it.getAsJsonArray("data"), object : TypeToken<MutableList<SeatsAvailableEntity>>() {}.type)
        }.subscribeOn(Schedulers.io())

    /**
     * Every parameter goes in the query string, also for the POST calls, and all times are sent as
     * strings of seconds.
     */
    interface Service {
        @GET("/m/desks/listEvent")
        fun listEvent(@Query("token") token: String, @Query("meetingId") meetingId: String): Single<JsonObject>

        @POST("/m/desks/insertEvent")
        fun insertEvent(@Query("token") token: String, @Query("meetingId") meetingId: String, @Query("seatId") seatId: String,
                        @Query("start") start: String, @Query("end") end: String): Single<JsonObject>

        // Deletion is sent as a GET.
        @GET("/m/desks/deleteEvent")
        fun deleteEvent(@Query("token") token: String, @Query("meetingId") meetingId: String, @Query("reservationId") reservationId: String): Single<JsonObject>

        @POST("/m/desks/updateEvent")
        fun updateEvent(@Query("token") token: String, @Query("meetingId") meetingId: String, @Query("reservationId") reservationId: String,
                        @Query("start") start: String, @Query("end") end: String): Single<JsonObject>

        @GET("/m/desks/freeBusy")
        fun freeBusy(@Query("token") token: String, @Query("meetingId") meetingId: String, @Query("seatIds") seatIds: String,
                     @Query("start") start: String, @Query("end") end: String): Single<JsonObject>
    }
}
