/*
 * Opens the configured terms-of-use link in WebActivity under the localized title, as a
 * no-argument callback bound to the given activity.
 */
package com.v6.ui.launch

import com.ixrodex.R
import com.tool.WebActivity
import com.v6.BaseActivity
import com.v6.utils.CXGlobalTools

class UsingGuestModeTerms(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        WebActivity.go(
            activity,
            CXGlobalTools.getConfig().terms.appTermsOfUseLink,
            activity.getString(R.string.terms_of_use)
        )
    }

}
