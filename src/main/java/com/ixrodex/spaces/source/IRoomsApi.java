package com.ixrodex.spaces.source;

import com.ixrodex.spaces.source.entites.EventEntity;
import com.ixrodex.spaces.source.entites.RoomEntity;
import com.melvetix.common.base.BasicActivity;

import java.util.List;

import io.reactivex.Single;

/**
 * Room calendar calls. Java, so that RoomsApi may override freeBusy with a MutableList of ids while
 * callers pass a read-only List.
 */
public interface IRoomsApi {
    Single<Boolean> signIn(BasicActivity activity);

    Single<Boolean> signOut(BasicActivity activity);

    Single<String> getSelectedAccountName();

    /** Times in epoch milliseconds; ids are placemark ids. */
    Single<? extends List<RoomEntity>> freeBusy(long timeMin, long timeMax, List<String> ids);

    Single<List<EventEntity>> listEvents(String calendarId, long start, long end);

    Single<EventEntity> insertEvent(String calendarId, EventEntity entity);

    Single<Boolean> deleteEvent(String calendarId, String eventId);

    Single<EventEntity> updateEvent(String calendarId, EventEntity entity);

    Single<EventEntity> getEvent(String calendarId, String eventId);
}
