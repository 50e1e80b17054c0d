package com.cyrozo.ixrodex.ui.main

import com.v6.BaseTitleActivity
import com.v6.ui.TitleVM

/** Slide-menu page keys that are not plain strings in SlideMenuPatch. */
enum class Uri { Attendees }

fun toPlayNow(activity: MainActivity) {
    activity.start(TitledPage().titled("Play Now"))
}

/** The title shows the activity's own label until a page sets its title. */
fun fixTitleBar(activity: BaseTitleActivity, titleVM: TitleVM) {
    titleVM.title.set(activity.title?.toString() ?: "")
}
