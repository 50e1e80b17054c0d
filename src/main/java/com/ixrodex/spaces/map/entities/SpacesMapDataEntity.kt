package com.ixrodex.spaces.map.entities

import com.ixrodex.map.entity.MapInfo

/** A floor and the rooms on it, as getAvailableMap answers. */
class SpacesMapDataEntity(var mapInfo: MapInfo = MapInfo(), var rooms: ArrayList<SpacesMapRoomEntity> = ArrayList())
