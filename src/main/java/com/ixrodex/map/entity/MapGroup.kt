package com.ixrodex.map.entity

/** A building and its floors. */
class MapGroup(var groupId: String = "", var name: String = "", var maps: List<MapInfo> = emptyList())
