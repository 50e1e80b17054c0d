package com.ixrodex.spaces.source.calendar.entity

/** A desk and whether it is free for the asked window. */
class SeatsAvailableEntity(var id: String = "", var name: String = "", var available: Boolean = false)
