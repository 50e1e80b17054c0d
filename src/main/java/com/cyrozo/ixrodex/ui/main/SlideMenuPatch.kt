/*
 * Connects a slide menu fragment to MainActivity by registering its callbacks for item clicks,
 * header clicks, close clicks and a pre-click hook that toggles the right drawer. Item clicks
 * dispatch on the entity's action string. Known actions record a metric and open a fragment on the
 * activity's stack or start another activity; any other action goes to SimpleRouter.analysisUrl.
 * After the listeners are set, reBindEvent is called and a survey sync runs with a loading
 * indicator tied to the activity's lifecycle.
 */
package com.cyrozo.ixrodex.ui.main

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.ixrodex.AppConfig
import com.ixrodex.CxMetrics
import com.ixrodex.main.source.meetings.entities.HomeIcons
import com.ixrodex.map.CXMap
import com.ixrodex.notifications.source.NotificationsSource
import com.ixrodex.redirect.SimpleRouter
import com.ixrodex.slidemenu.meeting.SlideMenuMeetingFragment
import com.ixrodex.user.source.entities.UserEntity
import com.ixrodex.utils.GlobalHelper
import com.echoss.EchossActivity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.v6.ui.attendee.list.meeting.MAttendeesFragment
import com.v6.ui.concierge.ConciergeActivity
import com.v6.ui.digitalScore.DigitalResultActivity
import com.v6.ui.digitalScore.DigitalScoreActivity
import com.v6.ui.home.tab3.MessageFragment
import com.v6.ui.launch.usingGuestModeActivity
import com.v6.ui.mec.MecActivity
import com.v6.ui.notification.admin.AdminOptionsActivity
import com.v6.utils.CXGlobalTools
import com.cyrozo.ixrodex.temp.agenda.AgendasFragment
import com.cyrozo.ixrodex.temp.sponsors.SponsorsDetailFragment
import com.cyrozo.ixrodex.temp.sponsors.SponsorsHomeFragment
import com.cyrozo.ixrodex.temp.travel.TravelFragment
import com.cyrozo.ixrodex.ui.econtent.EcontentPage
import com.cyrozo.ixrodex.ui.login.LoginActivity
import com.cyrozo.ixrodex.ui.perference.PageMyProfile

import me.yokeyword.fragmentation.ISupportFragment

fun patchSlideMenu(activity: MainActivity, slideMenu: SlideMenuMeetingFragment) {
    // Whatever SimpleRouter passes to this callback is cast to ISupportFragment and started in
    // STANDARD mode.
    SimpleRouter.setTempAgenda {
        activity.start(it as ISupportFragment, ISupportFragment.STANDARD)
    }

    // Every item tap toggles the right drawer first, and this hook returns false for all items.
    slideMenu.setOnBeforeItemClickListener { _: HomeIcons ->
        activity.rightToggle()
        false
    }

    slideMenu.setOnCloseClickListener {
        activity.rightToggle()
    }

    // Branches match the action string exactly and the first match wins, so aliases such as
    // "p_sponsors" and "p_sponsor" share one branch. SINGLETASK brings an instance already on the
    // stack to the top instead of adding another.
    slideMenu.setOnItemClick { _, entity ->
        when (entity.action) {
            "p_home", "p_meeting" -> {
                CxMetrics.tracking(294)
                toggleActivityStream(activity, false)
            }
            "p_activity_stream" -> {
                CxMetrics.tracking(289)
                toggleActivityStream(activity, true)
            }
            "p_agenda" -> {
                CxMetrics.tracking(272)
                activity.start(AgendasFragment.newInstance(), ISupportFragment.SINGLETASK)
            }

            "p_attendees", Uri.Attendees.name, "p_attendee" -> {
                CxMetrics.tracking(273)
                activity.start(MAttendeesFragment.newInstance(), ISupportFragment.SINGLETASK)
            }
            "p_innovation_zone" -> {
                CxMetrics.tracking(280)
                activity.start(SponsorsHomeFragment.newInstance(),
                    ISupportFragment.SINGLETASK)
            }
            "p_econtent" -> {
                activity.start(EcontentPage(),
                    ISupportFragment.SINGLETASK)
            }
            "p_sponsors", "p_sponsor" -> {
                CxMetrics.tracking(291)
                // Opened with an empty first argument and the menu entry's label as the second.
                activity.start(SponsorsDetailFragment.newInstance("", entity.label))
            }
            "p_travel_logistics" -> {
                CxMetrics.tracking(286)
                TravelFragment.start(activity, ISupportFragment.STANDARD)
            }
            "p_venue" -> {
                CxMetrics.tracking(294)
                activity.startActivity(Intent().apply {
                    setClass(activity, MecActivity::class.java)
                    // NEW_TASK with CLEAR_TASK clears the current task before MecActivity starts,
                    // so it becomes the task root and back does not lead to MainActivity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
            }
            "p_logout" -> {
                CxMetrics.tracking(65)
                // This runs only when the user confirms. The next screen, guest mode or login
                // depending on AppConfig, starts first; then doLogout runs and MainActivity
                // finishes, leaving the back stack.
                activity.showCancelableDialog("Log Out", "Are you sure you want to log out?", View.OnClickListener {
                    if (AppConfig.IS_USE_GUEST_MODE) {
                        activity.usingGuestModeActivity()
                    } else {
                        LoginActivity.startActivity(activity)
                    }
                    CXGlobalTools.doLogout(activity)
                    activity.finish()
                })
            }
            "p_admin" -> {
                CxMetrics.tracking(296)
                AdminOptionsActivity.toAdminOptionsActivity(activity)
            }
            "p_meridian_map" -> {
                CxMetrics.tracking(290)
                CXMap.map().toMap(activity,false)
            }
            "p_concierge" -> {
                ConciergeActivity.toConciergeActivity(activity)
            }
            "p_digital_transformation" -> {
                val user: UserEntity? = GlobalHelper.user
                when {
                    // TextUtils.isEmpty is true for null, so a null user or a null or empty region
                    // opens the score screen. Any non-empty region opens the result screen with
                    // user?.userId.
                    TextUtils.isEmpty(user?.region) -> {
                        DigitalScoreActivity.toDigitalScoreActivity(activity)
                    }
                    else -> DigitalResultActivity.toDigitalResultActivity(activity, user?.userId)
                }
            }
            "p_digital_stamp" -> {
                CxMetrics.tracking(292)
                EchossActivity.start(activity)
            }
            "p_play_now" -> {
                toPlayNow(activity)
            }
            "p_messages" -> {
                activity.start(MessageFragment.newInstance())
            }
            else -> {
                SimpleRouter.analysisUrl(activity, entity.action)
            }
        }
    }

    slideMenu.setOnClickHeader {
        CxMetrics.tracking(332)
        activity.start(PageMyProfile())
        activity.rightToggle()
    }

    slideMenu.reBindEvent()

    // The loading indicator shows on subscribe and closes in doFinally, which runs on completion,
    // error or disposal. AutoDispose ends the subscription with the activity's lifecycle, and
    // errors are only printed, not shown to the user.
    NotificationsSource.syncSurveys()
        .doOnSubscribe { activity.showLoading(false) }
        .doFinally {
            activity.closeLoading()
        }
        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity.lifecycle)))
        .subscribe({}, {
            it.printStackTrace()
        })
}

/**
 * Pops back to MainPage while keeping MainPage itself on the stack. The stream is then shown or
 * hidden in a posted Runnable, so it runs after this call returns, and MainPage.getInstance() is
 * read at that later time.
 */
fun toggleActivityStream(activity: MainActivity, isShowActivityStream: Boolean) {
    activity.popTo(MainPage::class.java, false)
    activity.postDelayed(Runnable {
        if (isShowActivityStream) MainPage.getInstance().showStream() else MainPage.getInstance().hideStream()
    })
}

/**
 * Builds map arguments from the current meeting, with floor_key from buildId and building_key from
 * wayfindingId. With no meeting, both keys hold null.
 */
private fun getParams(): Bundle {
    return Bundle().also {
        it.putString("floor_key", GlobalHelper.meeting?.buildId)
        it.putString("building_key", GlobalHelper.meeting?.wayfindingId)
    }
}
