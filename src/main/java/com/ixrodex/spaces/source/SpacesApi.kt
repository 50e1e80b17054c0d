/*
 * Entry point for the spaces backend. It holds the room and desk API objects and fetches a floor
 * map through the Retrofit Service, passing the token and meeting id from user() and meeting().
 * The answer's data object is parsed into SpacesMapDataEntity on the io scheduler.
 */
package com.ixrodex.spaces.source

import com.google.gson.JsonObject
import com.ixrodex.basic.BasicApi
import com.ixrodex.spaces.map.entities.SpacesMapDataEntity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Query

object SpacesApi : BasicApi<SpacesApi.Service>(Service::class.java) {
    val rooms: IRoomsApi = RoomsApi()
    val desks: IDesksApi = DesksApi()

    /** A floor's map and the rooms on it. */
    fun getAvailableMap(mapId: String): Single<SpacesMapDataEntity> =
        api.availableMap(user().token, meeting().id, mapId)
            .map { mGson.fromJson(it.getAsJsonObject("data"), SpacesMapDataEntity::class.java) }
            .subscribeOn(Schedulers.io())

    interface Service {
        // The three arguments go into the URL query string.
        @GET("/m/spaces/availableMap")
        fun availableMap(@Query("token") token: String, @Query("meetingId") meetingId: String, @Query("mapId") mapId: String): Single<JsonObject>
    }
}
