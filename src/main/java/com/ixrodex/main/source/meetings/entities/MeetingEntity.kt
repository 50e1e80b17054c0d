/*
 * Holds a meeting's fields with empty or false defaults; menu lists its slide-menu entries, each
 * with a label and an action.
 */
package com.ixrodex.main.source.meetings.entities

class MeetingEntity(
    var id: String = "",
    var name: String? = null,
    var buildId: String? = null,
    var wayfindingId: String? = null,
    var newsMemberPostHeaderTitle: String? = null,
    var showDeskButton: Boolean = false,
    var menu: List<HomeIcons> = emptyList()
)

/** A slide-menu entry of a meeting. */
class HomeIcons(var label: String = "", var action: String = "")
