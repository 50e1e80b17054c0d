/*
 * Merges free/busy results into the map's room entries by matching placeMarkId to room_id. Rooms
 * with no match are flagged as errors and named after room_name. The list is then sorted by
 * room_name, and the same list instance it was given is edited in place and returned.
 */
package com.ixrodex.spaces.map

import com.ixrodex.spaces.map.entities.SpacesMapRoomEntity
import com.ixrodex.spaces.source.entites.RoomEntity

import io.reactivex.functions.Function

internal class RoomsStateMapper(private val rooms: ArrayList<SpacesMapRoomEntity>) :
    Function<List<RoomEntity>, ArrayList<SpacesMapRoomEntity>> {
    override fun apply(entities: List<RoomEntity>): ArrayList<SpacesMapRoomEntity> {

        rooms.forEach { mapRoom ->
            entities.find { room ->
                room.placeMarkId == mapRoom.room_id
            }?.also { room ->
                mapRoom.room = room
            } ?: kotlin.run {
                mapRoom.room.isError = true
                mapRoom.room.resourceName = mapRoom.room_name
            }
        }
        if (rooms.size > 1) {
            rooms.sortBy { it.room_name }
        }
        return rooms
    }


}
