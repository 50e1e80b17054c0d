package com.v6.data.response

class SendNotificationInfo {
    /** A participant group; selected is the group's check state in MenuAdapter. */
    class ParticipantTypeBean(var name: String? = null, var selected: Boolean? = false)
}
