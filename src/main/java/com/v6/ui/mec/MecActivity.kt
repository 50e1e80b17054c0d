/*
 * Loads the user's meetings and either opens one at once or lists them, each row showing the
 * meeting's name, or its id when the name is null. Choosing a meeting stores it in GlobalHelper,
 * starts MainActivity and finishes this screen, so back doesn't return to the list.
 */
package com.v6.ui.mec

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.cyrozo.ixrodex.R
import com.cyrozo.ixrodex.ui.main.MainActivity
import com.ixrodex.basic.serverMessage
import com.ixrodex.main.source.meetings.entities.MeetingEntity
import com.ixrodex.utils.GlobalHelper
import com.v6.BaseActivity

/** The signed-in user's meetings; choosing one opens the main screen with it. */
class MecActivity : BaseActivity() {
    override fun getBodyId() = R.id.mec_body
    override fun getContentLayout() = R.layout.mec_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentLayout)
        val list = findViewById<ListView>(R.id.mec_list)
        showLoading(false)
        // The loading indicator closes on success and error alike.
        addDisposable(MecVm().meetings().doFinally { closeLoading() }.subscribe({ meetings ->
            if (meetings.size == 1 && MecVm.takeAutoJump()) return@subscribe choose(meetings[0])
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, meetings.map { it.name ?: it.id })
            list.setOnItemClickListener { _, _, position, _ -> choose(meetings[position]) }
        }, { toast(it.serverMessage()) }))
    }

    private fun choose(meeting: MeetingEntity) {
        GlobalHelper.meeting = meeting
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) = activity.startActivity(Intent(activity, MecActivity::class.java))
    }
}
