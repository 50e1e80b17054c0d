/*
 * Keeps the current user in two places: as JSON in SpUtil under one key, and as a UserEntity in
 * GlobalHelper. It converts between LegacyUser and UserEntity by a Gson round trip, so only fields
 * with the same name carry over. The launch config is read once and cached.
 */
package com.v6.utils

import android.content.Context

import cococ.widget.app.SpUtil

import com.cyrozo.ixrodex.R
import com.google.gson.Gson
import com.ixrodex.basic.BusinessApp
import com.ixrodex.user.source.entities.UserEntity
import com.ixrodex.utils.GlobalHelper
import com.melvetix.common.ext.raw2Json

object CXGlobalTools {
    private const val KEY_USER = "current_user"
    private val gson = Gson()
    /**
     * Null until getConfig first reads the file.
     */
    private var config: Config? = null

    class Terms(val appTermsOfUseLink: String? = null)

    class Config(val terms: Terms = Terms(), val supportEmail: String = "")

    /** Terms link and support address from res/raw/launch_config.json. */
    fun getConfig(): Config = config
        ?: gson.fromJson(BusinessApp.instance().raw2Json(R.raw.launch_config), Config::class.java).also { config = it }

    fun userConvert(entity: UserEntity): LegacyUser = gson.fromJson(gson.toJson(entity), LegacyUser::class.java)

    fun toEntity(user: LegacyUser): UserEntity = gson.fromJson(gson.toJson(user), UserEntity::class.java)

    /** Keeps the user across starts and makes it the one requests are made for. */
    fun setCurrentUser(user: LegacyUser) {
        SpUtil.getInstance().save(KEY_USER, gson.toJson(user))
        GlobalHelper.user = toEntity(user)
    }

    fun getCurrentUser(): LegacyUser? =
        SpUtil.getInstance().getString(KEY_USER)?.let { gson.fromJson(it, LegacyUser::class.java) }

    fun doLogout(context: Context) {
        // Only this key is removed; the userId and email keys saved at guest sign-in stay.
        SpUtil.getInstance().remove(KEY_USER)
        GlobalHelper.user = null
        GlobalHelper.meeting = null
    }
}
