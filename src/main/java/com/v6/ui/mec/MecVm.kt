package com.v6.ui.mec

import com.ixrodex.main.source.meetings.entities.MeetingEntity

import io.reactivex.Single

class MecVm {
    fun meetings(): Single<List<MeetingEntity>> = V6Api.meetings()

    companion object {
        /** After sign-in a single meeting opens at once; the flag is used up by that jump. */
        private var autoJump = false

        @JvmStatic
        fun setAutoJump(auto: Boolean) {
            autoJump = auto
        }

        fun takeAutoJump() = autoJump.also { autoJump = false }
    }
}
