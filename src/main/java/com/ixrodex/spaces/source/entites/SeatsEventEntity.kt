package com.ixrodex.spaces.source.entites

/** A desk reservation of the user; start/end in epoch milliseconds (DesksApi converts the server's seconds). */
class SeatsEventEntity(var id: String = "", var seatId: String = "", var seatName: String = "", var start: Long = 0, var end: Long = 0)
