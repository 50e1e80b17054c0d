/*
 * Returns the first room of a non-empty list; an empty list makes t[0] throw.
 */
package com.ixrodex.universal.binder

import com.ixrodex.spaces.source.entites.RoomEntity

import io.reactivex.functions.Function

internal object FirstRoomSelector : Function<List<RoomEntity>, RoomEntity> {
    override fun apply(t: List<RoomEntity>): RoomEntity {
        return t[0]
    }
}
