/*
 * Turns one event JSON object into an EventEntity using the api's Gson, moves the organizer to the
 * front of the attendees, and turns description line breaks into <br>.
 */
package com.ixrodex.spaces.source

import com.ixrodex.spaces.source.entites.EventEntity
import com.google.gson.JsonObject

class EventMapper(val api: RoomsApi) : (JsonObject) -> EventEntity {
    override fun invoke(it: JsonObject): EventEntity {
        val event = api.mGson.fromJson(it, EventEntity::class.java)
        val organizerAttendee = event.attendees.find { it.email == event.organizer.email }
        if (organizerAttendee != null)
            event.attendees.remove(organizerAttendee)
        event.attendees.add(0, event.organizer)
        event.description = event.description.replace("\\r\\n", "<br>").replace("\n", "<br>")
        return event
    }
}
