package com.ixrodex.spaces

import cococ.widget.app.SpUtil

/** The default building and floor of Spaces, kept in SpUtil; "" when none is chosen. */
object SpacesHelper {
    private const val BUILD_ID = "spaces_default_build_id"
    private const val FLOOR_ID = "spaces_default_floor_id"

    var mDefaultBuildId: String
        get() = SpUtil.getInstance().getString(BUILD_ID) ?: ""
        set(value) = SpUtil.getInstance().save(BUILD_ID, value)

    var mDefaultFloorId: String
        get() = SpUtil.getInstance().getString(FLOOR_ID) ?: ""
        set(value) = SpUtil.getInstance().save(FLOOR_ID, value)
}
