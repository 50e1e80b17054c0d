/*
 * newInstance() gives this page titled Attendees through titled().
 */
package com.v6.ui.attendee.list.meeting

import com.cyrozo.ixrodex.ui.main.TitledPage

class MAttendeesFragment : TitledPage() {
    companion object {
        @JvmStatic
        fun newInstance() = MAttendeesFragment().titled("Attendees")
    }
}
