/*
 * Room booking and attendee models that travel between Android components as Parcelables.
 * EventEntity writes its fields in a fixed order, and its Parcel constructor reads them back in
 * that order. Attendee carries only an email. Null strings, lists or organizer read from a parcel
 * become empty strings, empty lists or a new Attendee.
 */
package com.ixrodex.spaces.source.entites

import android.os.Parcel
import android.os.Parcelable

/** A room booking. startTime/endTime are epoch milliseconds, 0 meaning not chosen yet. */
class EventEntity() : Parcelable {
    var eventId: String = ""
    var summary: String = ""
    var description: String = ""
    var startTime: Long = 0
    var endTime: Long = 0
    var rooms: MutableList<RoomEntity> = ArrayList()
    var attendees: MutableList<Attendee> = ArrayList()
    var organizer: Attendee = Attendee()

    /**
     * Reads must follow the exact order of writeToParcel, so a new field has to be added at the
     * same position in both methods.
     */
    constructor(parcel: Parcel) : this() {
        eventId = parcel.readString() ?: ""
        summary = parcel.readString() ?: ""
        description = parcel.readString() ?: ""
        startTime = parcel.readLong()
        endTime = parcel.readLong()
        rooms = parcel.createTypedArrayList(RoomEntity.CREATOR) ?: ArrayList()
        attendees = parcel.createTypedArrayList(Attendee.CREATOR) ?: ArrayList()
        // The organizer is written with writeParcelable, so reading it needs Attendee's class
        // loader to find its CREATOR.
        organizer = parcel.readParcelable(Attendee::class.java.classLoader) ?: Attendee()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventId)
        parcel.writeString(summary)
        parcel.writeString(description)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeTypedList(rooms)
        parcel.writeTypedList(attendees)
        parcel.writeParcelable(organizer, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<EventEntity> {
        override fun createFromParcel(parcel: Parcel) = EventEntity(parcel)
        override fun newArray(size: Int) = arrayOfNulls<EventEntity>(size)
    }
}

/** A participant of an event, or its organizer. */
class Attendee(var email: String = "") : Parcelable {
    /**
     * The email is the only field, so createFromParcel reads just one string back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(email)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Attendee> {
        override fun createFromParcel(parcel: Parcel) = Attendee(parcel.readString() ?: "")
        override fun newArray(size: Int) = arrayOfNulls<Attendee>(size)
    }
}
