/*
 * Shows an editable list of attendees with an email field. Add appends the trimmed address unless
 * it is blank or already listed, a tap on a row removes it, and Done passes the list to the
 * callback from onParticipantsResult and dismisses. The dialog, its adapter and the caller that
 * passed the list all hold the same ArrayList, so each add or removal changes the caller's list at
 * once, even before Done.
 */
package com.ixrodex.spaces.book.rooms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.R
import com.ixrodex.spaces.common.ParticipantsAdapter
import com.ixrodex.spaces.source.entites.Attendee

/** Adds participants by email and removes them (tap a row); Done hands the list back. */
class AddParticipantsDialog : DialogFragment() {
    companion object {
        /**
         * The list is stored as given, not copied, which is why the caller sees the edits.
         */
        fun instance(attendees: ArrayList<Attendee>) = AddParticipantsDialog().apply { this.attendees = attendees }
    }

    private var attendees = ArrayList<Attendee>()
    /**
     * Does nothing until onParticipantsResult is called, so Done then only dismisses.
     */
    private var onResult: (List<Attendee>) -> Unit = {}

    fun onParticipantsResult(cb: (List<Attendee>) -> Unit) = apply { onResult = cb }

    /** BookFragment passes its nullable fragmentManager; without one there is nothing to show on. */
    override fun show(manager: FragmentManager?, tag: String?) {
        if (manager != null) super.show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.spaces_add_participants, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setEntities keeps this same list, so when the adapter removes a tapped row, that entry
        // is also gone from attendees.
        val adapter = ParticipantsAdapter(true).apply { setEntities(attendees) }
        view.findViewById<RecyclerView>(R.id.spaces_participants_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val email = view.findViewById<EditText>(R.id.spaces_participants_email)
        view.findViewById<View>(R.id.spaces_participants_add).setOnClickListener {
            val text = email.text.toString().trim()
            if (text.isNotEmpty() && attendees.none { it.email.equals(text, true) }) attendees.add(Attendee(text))
            adapter.notifyDataSetChanged()
            email.setText("")
        }
        view.findViewById<View>(R.id.spaces_participants_done).setOnClickListener {
            onResult(attendees)
            dismiss()
        }
    }
}
