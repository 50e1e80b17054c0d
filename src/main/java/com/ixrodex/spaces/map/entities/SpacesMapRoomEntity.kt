package com.ixrodex.spaces.map.entities

import com.ixrodex.spaces.source.entites.RoomEntity

/** A room of a floor; room holds its free/busy state once RoomsStateMapper has run. */
class SpacesMapRoomEntity(var room_id: String = "", var room_name: String = "", var room: RoomEntity = RoomEntity())
