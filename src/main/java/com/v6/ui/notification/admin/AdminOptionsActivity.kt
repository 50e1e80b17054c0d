/*
 * One title screen holding a page that lists the meeting's participant groups through MenuAdapter.
 * The page hands its groups list to the adapter, fills that same list when the server answers, and
 * then notifies the adapter, so the adapter and the tests read one list.
 */
package com.v6.ui.notification.admin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyrozo.ixrodex.ui.main.MenuAdapter
import com.ixrodex.basic.serverMessage
import com.v6.BaseFragment
import com.v6.BaseTitleActivity
import com.v6.data.response.SendNotificationInfo.ParticipantTypeBean
import com.v6.ui.mec.V6Api

/** The meeting's participant groups ("All Groups" first) to choose whom to notify. */
class AdminOptionsActivity : BaseTitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // title is BaseFragment's title, which the title screen shows in its bar.
        setDefaultFragment(GroupsPage().apply { title = "Participant Groups" })
    }

    class GroupsPage : BaseFragment<BaseTitleActivity>() {
        val groups = ArrayList<ParticipantTypeBean>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val list = RecyclerView(inflater.context)
            list.layoutManager = LinearLayoutManager(inflater.context)
            list.adapter = object : MenuAdapter(groups) {
                // Nothing runs on a tap beyond MenuAdapter's own handling.
                override fun onItemClick(tagItem: ParticipantTypeBean) = Unit
            }
            showLoading()
            (requireActivity() as BaseTitleActivity).addDisposable(V6Api.participantTypes().doFinally { closeLoading() }.subscribe({
                // clear and addAll keep the same list object the adapter holds.
                groups.clear()
                // A null check state becomes false, so the adapter only ever sees true or false.
                groups.addAll(it.onEach { g -> g.selected = g.selected ?: false })
                list.adapter?.notifyDataSetChanged()
            }, { toast(it.serverMessage()) }))
            return list
        }
    }

    companion object {
        @JvmStatic
        fun toAdminOptionsActivity(activity: Activity) = activity.startActivity(Intent(activity, AdminOptionsActivity::class.java))
    }
}
