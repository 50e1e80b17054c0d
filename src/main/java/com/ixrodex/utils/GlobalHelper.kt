/*
 * A process-wide holder for the current user and meeting. Both are null until assigned, and the
 * static getters let Java read them.
 */
package com.ixrodex.utils

import com.ixrodex.main.source.meetings.entities.MeetingEntity
import com.ixrodex.user.source.entities.UserEntity

/** The signed-in user and the chosen meeting. */
object GlobalHelper {
    @JvmField
    var user: UserEntity? = null

    @JvmField
    var meeting: MeetingEntity? = null

    @JvmStatic
    fun getUser(): UserEntity? = user

    @JvmStatic
    fun getMeeting(): MeetingEntity? = meeting
}
