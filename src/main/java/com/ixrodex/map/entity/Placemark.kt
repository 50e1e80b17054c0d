package com.ixrodex.map.entity

/** A point on a floor map: type "conference_room" or "desk". */
class Placemark(var id: String = "", var name: String? = null, var type: String? = null, var mapId: String = "")
