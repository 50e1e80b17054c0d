package com.ixrodex.map.entity

/** A floor map. */
class MapInfo(var id: String = "", var name: String = "", var url: String = "")
