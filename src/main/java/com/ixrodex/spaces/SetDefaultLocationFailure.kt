package com.ixrodex.spaces

import com.ixrodex.R
import com.ixrodex.redirect.SimpleRouter
import com.melvetix.common.base.BasicActivity
import com.melvetix.widget.dialog.CXDialog
import io.reactivex.functions.Consumer

/**
 * The buildings could not be loaded: the error is printed and Spaces goes on as with no answer, that is
 * with the stored floor, or else with the "default location not set" dialog.
 */
class SetDefaultLocationFailure(private val fragment: SpacesFragment, private val method: () -> Unit) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        if (SpacesHelper.mDefaultFloorId.isNotEmpty()) return method()
        val activity = fragment.activity as? BasicActivity ?: return
        CXDialog(activity)
            .message(R.string.spaces_default_location_not_set)
            .onPositive(R.string.btn_dialog_ok) {
                SimpleRouter.start(SimpleRouter.P_SCHEDULING_OFFICE, activity)
                it.dismiss()
            }
            .show()
    }
}
