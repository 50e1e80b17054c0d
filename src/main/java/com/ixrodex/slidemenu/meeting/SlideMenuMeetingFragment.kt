/*
 * The right drawer menu: a header with the user's name, or email when no name is known, a close
 * button, and the meeting's menu labels. The host sets four callbacks. The click handlers read
 * those fields at tap time, so a callback set at any point still takes effect. reBindEvent runs in
 * onViewCreated and reloads the entries from the current meeting each time it is called. A tapped
 * entry goes first to the before-listener, which can consume it, and then to onItemClick.
 */
package com.ixrodex.slidemenu.meeting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixrodex.R
import com.ixrodex.main.source.meetings.entities.HomeIcons
import com.ixrodex.utils.GlobalHelper

/** The right slide menu: the user's name, a close button and the meeting's menu entries. */
class SlideMenuMeetingFragment : Fragment() {
    private var onBeforeItemClick: ((HomeIcons) -> Boolean)? = null
    private var onItemClick: ((View?, HomeIcons) -> Unit)? = null
    private var onClose: (() -> Unit)? = null
    private var onHeader: (() -> Unit)? = null

    fun setOnBeforeItemClickListener(l: (HomeIcons) -> Boolean) {
        onBeforeItemClick = l
    }

    fun setOnItemClick(l: (View?, HomeIcons) -> Unit) {
        onItemClick = l
    }

    fun setOnCloseClickListener(l: () -> Unit) {
        onClose = l
    }

    fun setOnClickHeader(l: () -> Unit) {
        onHeader = l
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.slide_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val user = GlobalHelper.user
        view.findViewById<TextView>(R.id.slide_header).text =
            listOfNotNull(user?.firstName, user?.lastName).joinToString(" ").ifEmpty { user?.useremail }
        reBindEvent()
    }

    /** Applies the listeners to the views; they may have been set before or after the views exist. */
    fun reBindEvent() {
        // Does nothing before the view exists; onViewCreated calls this again once the view is
        // there.
        val v = view ?: return
        val entries = GlobalHelper.meeting?.menu.orEmpty()
        v.findViewById<View>(R.id.slide_header).setOnClickListener { onHeader?.invoke() }
        v.findViewById<View>(R.id.slide_close).setOnClickListener { onClose?.invoke() }
        v.findViewById<ListView>(R.id.slide_list).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, entries.map { it.label })
            // A before-listener that returns true has handled the tap itself.
            setOnItemClickListener { _, item, position, _ ->
                val entry = entries[position]
                // Example: a before-listener that returns false, or no before-listener at all
                // (null), lets onItemClick run; only true stops it.
                if (onBeforeItemClick?.invoke(entry) != true) onItemClick?.invoke(item, entry)
            }
        }
    }
}
