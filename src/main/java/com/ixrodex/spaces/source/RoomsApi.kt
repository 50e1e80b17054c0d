/*
 * Talks to the server's spaces endpoints through Retrofit for room availability and calendar
 * events, returning each result as an RxJava Single subscribed on the io scheduler. Every request
 * carries the token from user() and the id from meeting(). Outgoing times are divided by 1000 to
 * send seconds, and incoming times are converted back to milliseconds. Responses arrive as raw
 * JsonObject values whose "data" member is parsed with Gson. Event times are first rewritten by
 * transformTime, and descriptions get <br> line breaks. Sign-in state comes from GlobalHelper.user
 * rather than from any request.
 */
package com.ixrodex.spaces.source

import com.ixrodex.basic.BasicApi
import com.ixrodex.spaces.source.entites.EventEntity
import com.ixrodex.spaces.source.entites.RoomEntity
import com.ixrodex.utils.GlobalHelper
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.melvetix.common.base.BasicActivity
import com.melvetix.common.ext.param
import com.melvetix.common.ext.requestBody
import com.melvetix.common.ext.toArrayList
import com.melvetix.common.ext.toEpochMilli

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class RoomsApi : BasicApi<RoomsApi.ApiService>(ApiService::class.java), IRoomsApi {
    /**
     * Emits true only when GlobalHelper.user is set; no request or UI is involved.
     */
    override fun signIn(activity: BasicActivity): Single<Boolean> {
        return Single.just(GlobalHelper.user != null)
    }

    /**
     * Sign-out always emits false and changes no state.
     */
    override fun signOut(activity: BasicActivity): Single<Boolean> {
        return Single.just(false)
    }

    override fun getSelectedAccountName(): Single<String> {
        // Emits an error when either the user or its email is null, so subscribers must handle
        // onError.
        return if (GlobalHelper.user?.useremail == null) {
            Single.error<String>(RuntimeException("You much sign in to the App."))
        } else {
            Single.just(GlobalHelper.user!!.useremail)
        }
    }

    override fun freeBusy(timeMin: Long, timeMax: Long, ids: MutableList<String>): Single<out List<RoomEntity>> {
        // Times go out as whole seconds, e.g. 1,800,999 ms becomes "1800", and the room ids are
        // joined with commas into one query value.
        return api.freeBusy(user().token, (timeMin / 1000).toString(), (timeMax / 1000).toString(), meeting().id, ids.joinToString(","))
                .map {
                    val listType = object : TypeToken<List<RoomEntity>>() {}.type
                    // The "featureInstances" member is stripped from each room before parsing, so
                    // RoomEntity is built from the remaining fields, using a fresh default Gson
                    // rather than mGson.
                    val jsonArray = it.getAsJsonArray("data")
                    jsonArray.forEach {
                        it.asJsonObject.remove("featureInstances")
                    }
                    GsonBuilder().create().fromJson<List<RoomEntity>>(jsonArray, listType)
                }
                .map { entities ->
                    entities.forEach { entity ->
                        entity.busy_time.forEach {
                            // Busy intervals come back in seconds and are scaled to milliseconds
                            // in place, e.g. 3600 becomes 3600000, so they can be compared with
                            // timeMin.
                            it.start = it.start * 1000
                            it.end = it.end * 1000
                            // Each flag is checked against a window that starts at timeMin and
                            // lasts 30, 60, 90 or 120 minutes (30 * 60 * 1000 = 1,800,000 ms). A
                            // flag is only ever set to true here, so one busy interval that
                            // RoomEntity.isBusy reports for a window is enough to mark it.
                            if (RoomEntity.isBusy(timeMin, timeMin + 30 * 60 * 1000, it.start, it.end)) {
                                entity.isBusy30 = true
                            }
                            if (RoomEntity.isBusy(timeMin, timeMin + 60 * 60 * 1000, it.start, it.end)) {
                                entity.isBusy60 = true
                            }
                            if (RoomEntity.isBusy(timeMin, timeMin + 90 * 60 * 1000, it.start, it.end)) {
                                entity.isBusy90 = true
                            }
                            if (RoomEntity.isBusy(timeMin, timeMin + 120 * 60 * 1000, it.start, it.end)) {
                                entity.isBusy120 = true
                            }
                        }
                    }
                    entities
                }
                .subscribeOn(Schedulers.io())
    }

    override fun listEvents(calendarId: String, start: Long, end: Long): Single<List<EventEntity>> {
        // Raw JSON is parsed into event objects, then kept or shaped using start and end by
        // EventsInRangeMapper.
        return api.listEvent(user().token, meeting().id, calendarId)
                .map(DataArrayMapper())
                .map(EventsInRangeMapper(this, start, end))
                .subscribeOn(Schedulers.io())
    }

    /**
     * Sends only attendee emails and room resource emails, not full objects, with start and end as
     * strings of seconds; the token and meeting id go in both the body and the query.
     */
    override fun insertEvent(calendarId: String, entity: EventEntity): Single<EventEntity> {
        val attendees = entity.attendees.map { it.email }
        val rooms = entity.rooms.map { it.resourceEmail }
        val requestBody = JSONObject().param("token", user().token)
                .param("meetingId", meeting().id)
                .param("start", (entity.startTime / 1000).toString())
                .param("end", (entity.endTime / 1000).toString())
                .param("attendees", JSONArray(attendees))
                .param("rooms", JSONArray(rooms))
                .param("summary", entity.summary)
                .param("description", entity.description)
                .param("calendarId", calendarId).requestBody()
        return api.insertEvent(user().token, meeting().id, requestBody)
                .map {
                    // The returned event's times are rewritten to epoch milliseconds before Gson
                    // maps it. In the description, the backslash escape text \r\n and real
                    // newlines both become <br>.
                    val eventJson = it.getAsJsonObject("data")
                    val e = mGson.fromJson(transformTime(eventJson), EventEntity::class.java)
                    e.description = e.description.replace("\\r\\n", "<br>").replace("\n", "<br>")
                    e
                }
                .subscribeOn(Schedulers.io())
    }

    override fun deleteEvent(calendarId: String, eventId: String): Single<Boolean> {
        return api.deleteEvent(user().token, meeting().id, calendarId, eventId)
                .map(SuccessMapper())
                .subscribeOn(Schedulers.io())
    }

    override fun updateEvent(calendarId: String, entity: EventEntity): Single<EventEntity> {
        val attendees = entity.attendees.map { it.email }.toArrayList()
        // The calendarId is appended to the attendee emails when it is not already present, so an
        // update always lists it as an attendee.
        if (!attendees.contains(calendarId)) {
            attendees.add(calendarId)
        }
        val rooms = entity.rooms.map { it.resourceEmail }
        val requestBody = JSONObject().param("token", user().token)
                .param("meetingId", meeting().id)
                .param("eventId", entity.eventId)
                .param("start", (entity.startTime / 1000).toString())
                .param("end", (entity.endTime / 1000).toString())
                .param("attendees", JSONArray(attendees))
                .param("rooms", JSONArray(rooms))
                .param("summary", entity.summary)
                .param("description", entity.description)
                .param("calendarId", calendarId).requestBody()
        return api.updateEvent(user().token, meeting().id, requestBody)
                .map {
                    // The response is parsed the same way as insertEvent's.
                    val eventJson = it.getAsJsonObject("data")
                    val e = mGson.fromJson(transformTime(eventJson), EventEntity::class.java)
                    e.description = e.description.replace("\\r\\n", "<br>").replace("\n", "<br>")
                    e
                }
                .subscribeOn(Schedulers.io())
    }

    // Replaces the formatted startTime/endTime strings with epoch milliseconds
    internal fun transformTime(it: JsonObject): JsonObject {
        // Each key is handled only if present, so a response without endTime stays without one;
        // the given object itself is changed and returned, not a copy.
        if (it.has("startTime")) {
            val startTime = it.get("startTime").asString
            it.remove("startTime")
            it.addProperty("startTime", startTime.toEpochMilli("yyyy-MM-dd'T'HH:mm:ssZ"))
        }
        if (it.has("endTime")) {
            val endTime = it.get("endTime").asString
            it.remove("endTime")
            it.addProperty("endTime", endTime.toEpochMilli("yyyy-MM-dd'T'HH:mm:ssZ"))
        }
        return it
    }

    override fun getEvent(calendarId: String, eventId: String): Single<EventEntity> {
        return api.getEvent(user().token, meeting().id, calendarId, eventId)
                .map {
                    val eventJson = it.getAsJsonObject("data")
                    val event = mGson.fromJson(transformTime(eventJson), EventEntity::class.java)
                    // Only the first attendee whose email matches the organizer's is removed, then
                    // the organizer is inserted at index 0, so the list starts with the organizer
                    // even if it was absent; e.g. [A, Org, B] becomes [Org, A, B].
                    val organizerAttendee = event.attendees.find { it.email == event.organizer.email }
                    if (organizerAttendee != null)
                        event.attendees.remove(organizerAttendee)
                    event.attendees.add(0, event.organizer)
                    event.description = event.description.replace("\\r\\n", "<br>").replace("\n", "<br>")
                    event
                }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Retrofit endpoint declarations; each returns the raw JsonObject response, and deletion is
     * sent as a GET with its ids in the query.
     */
    interface ApiService {
        @GET(value = "/m/spaces/freeBusy")
        fun freeBusy(@Query(value = "token") token: String, @Query(value = "timeMin") timeMin: String, @Query(value = "timeMax") timeMax: String, @Query(value = "meetingId") meetingId: String, @Query(value = "ids") ids: String): Single<JsonObject>

        @GET(value = "/m/spaces/listEvent/")
        fun listEvent(@Query(value = "token") token: String, @Query(value = "meetingId") meetingId: String, @Query(value = "calendarId") calendarId: String): Single<JsonObject>

        @POST(value = "/m/spaces/insertEvent/")
        fun insertEvent(@Query(value = "token") token: String, @Query(value = "meetingId") meetingId: String, @Body requestBody: RequestBody): Single<JsonObject>

        @GET(value = "/m/spaces/deleteEvent/")
        fun deleteEvent(@Query(value = "token") token: String, @Query(value = "meetingId") meetingId: String, @Query(value = "calendarId") calendarId: String, @Query(value = "eventId") eventId: String): Single<JsonObject>

        @POST(value = "/m/spaces/updateEvent/")
        fun updateEvent(@Query(value = "token") token: String, @Query(value = "meetingId") meetingId: String, @Body requestBody: RequestBody): Single<JsonObject>

        @GET(value = "/m/spaces/getEvent/")
        fun getEvent(@Query(value = "token") token: String, @Query(value = "meetingId") meetingId: String, @Query(value = "calendarId") calendarId: String, @Query(value = "eventId") eventId: String): Single<JsonObject>
    }
}
