package com.ixrodex.map

import android.app.Activity
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixrodex.basic.BasicApi
import com.ixrodex.map.entity.MapGroup
import com.ixrodex.map.entity.Placemark
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Query

/** Entry to the maps: screens (map()), data (api()) and the device location (sdk). */
object CXMap {
    enum class MapFilter(val type: String?) { All(null), Rooms("conference_room") }

    private val nav = MapNav()
    private val mapApi = MapApi()
    val sdk = MapSdk()

    fun map() = nav

    fun api() = mapApi

    class MapNav {
        /** The map screen on the default floor; flag is accepted as callers pass it. */
        fun toMap(activity: Activity, flag: Boolean) = MapActivity.start(activity, null)

        /** The map screen on the placemark's floor, naming the placemark. */
        fun toRoom(activity: Activity, placeMarkId: String, flag: Boolean) = MapActivity.start(activity, placeMarkId)
    }

    class MapApi : BasicApi<MapApi.Service>(Service::class.java) {
        /**
         * Buildings with their floors; with a filter other than All, only floors holding placemarks of
         * that type. No cache is kept, so every call (refresh or not) asks the server.
         */
        fun loadMapsGroup(refresh: Boolean = false, filter: MapFilter = MapFilter.All): Single<List<MapGroup>> {
            val groups = api.groups(user().token, meeting().id).map {
                mGson.fromJson<List<MapGroup>>(it.getAsJsonArray("data"), object : TypeToken<List<MapGroup>>() {}.type)
            }
            if (filter.type == null) return groups.subscribeOn(Schedulers.io())
            return Single.zip(groups, placemarks(), BiFunction<List<MapGroup>, List<Placemark>, List<MapGroup>> { g, p ->
                val floors = p.filter { it.type == filter.type }.map { it.mapId }.toSet()
                g.onEach { it.maps = it.maps.filter { m -> m.id in floors } }.filter { it.maps.isNotEmpty() }
            }).subscribeOn(Schedulers.io())
        }

        /** The meeting's placemarks, of one floor when mapId is given. */
        fun placemarks(mapId: String? = null): Single<List<Placemark>> =
            api.placemarks(user().token, meeting().id, mapId).map {
                mGson.fromJson<List<Placemark>>(it.getAsJsonArray("data"), object : TypeToken<List<Placemark>>() {}.type)
            }.subscribeOn(Schedulers.io())

        interface Service {
            @GET("/m/maps/groups")
            fun groups(@Query("token") token: String, @Query("meetingId") meetingId: String): Single<JsonObject>

            @GET("/m/maps/placemarks")
            fun placemarks(@Query("token") token: String, @Query("meetingId") meetingId: String, @Query("mapId") mapId: String?): Single<JsonObject>
        }
    }
}
