/*
 * Hosts the spaces screen, a pager of four pages (map, find, bookings, settings) under a custom
 * tab footer. The footer changes the page and reports its header through onPageChangeListener.
 * Each time the screen becomes visible it checks location permissions and passes an
 * OnSupportVisibleAction on. authorize signs in and then calls its callback, and
 * OnSupportVisibleShow later attaches the pages and sets isOnVisible. Work that needs the visible
 * screen goes through runOnSpacesVisible, which queues it until that flag is set.
 * setDefaultLocation picks a default building and floor in SpacesHelper or asks the user to set
 * one.
 */
package com.ixrodex.spaces

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import com.ixrodex.AppConfig
import com.ixrodex.CxMetrics
import com.ixrodex.R
import com.ixrodex.map.CXMap
import com.ixrodex.redirect.SimpleRouter
import com.ixrodex.spaces.bookings.home.BookingsFragment
import com.ixrodex.spaces.find.home.FindFragment
import com.ixrodex.spaces.map.AvailableMapFragment
import com.ixrodex.spaces.settings.SettingsFragment
import com.ixrodex.spaces.source.SpacesApi
import com.ixrodex.utils.GlobalHelper
import com.ixrodex.widget.AvatarView
import com.ixrodex.widget.NoScrollViewPager
import com.ixrodex.widget.TabLayoutAdapter
import com.ixrodex.widget.bindAvatar
import com.google.android.material.tabs.TabLayout
import com.melvetix.common.base.BasicFragment
import com.melvetix.common.bindImage
import com.melvetix.common.ext.addOnPageChangeListener
import com.melvetix.common.ext.inflate
import com.melvetix.common.ext.string
import com.melvetix.common.ext.visible
import com.melvetix.common.permissions.PermissionsBuilder
import com.melvetix.widget.dialog.CXDialog
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class SpacesFragment : BasicFragment() {

    companion object {
        /**
         * Starts with an empty arguments bundle.
         */
        fun instance() = SpacesFragment()
            .apply { arguments = Bundle() }
    }

    private var mDefaultLocationDialog: Dialog? = null

    /**
     * True from subscribing to sign-in until it succeeds; authorize ignores calls while it is set.
     */
    var isAuthorizing = false
    /**
     * Receives the header text of the current page; it does nothing until something sets it.
     */
    var onPageChangeListener: (title: String) -> Unit = {}
    /**
     * Set by OnSupportVisibleShow once the pages are ready and reset when the fragment goes
     * invisible; it decides whether runOnSpacesVisible runs an action or queues it.
     */
    var isOnVisible = false
    /**
     * Actions waiting for the fragment to become visible, run and cleared by OnSupportVisibleShow.
     */
    val runOnVisible = ArrayList<() -> Unit>()
    /**
     * The order is fixed: index 2 is cast to BookingsFragment and index 3 shows the user avatar in
     * the footer. The first three images are drawable ids turned into strings, and the last comes
     * from the user's image.
     */
    internal val mFragments = arrayListOf(
        NaviEntity(R.drawable.spaces_tab_ic_map.toString(),
            R.string.AVAILABILITY_MAP,
            R.string.Spaces,
            AvailableMapFragment.instance()
        ),
        NaviEntity(R.drawable.spaces_tab_ic_find.toString(),
            R.string.FIND_A_SPACE,
            R.string.Spaces,
            FindFragment.instance()
        ),
        NaviEntity(R.drawable.spaces_tab_ic_calendar.toString(),
            R.string.MEETINGS_SPACES,
            R.string.Spaces,
            BookingsFragment.instance()
        ),
        NaviEntity(AppConfig.getImageUrl(GlobalHelper.getUser()?.image),
            R.string.SETTINGS,
            R.string.Settings,
            SettingsFragment.instance()
        )
    )

    internal class PagesAdapter(fm: FragmentManager, val pages: List<BasicFragment>) : FragmentPagerAdapter(fm) {

        // Returns the instances from mFragments (restored ones after a restore, see onCreate), so the
        // pager shows the same objects that other code casts and calls.
        override fun getItem(position: Int): BasicFragment = pages[position]

        override fun getCount(): Int = pages.size
    }

    // Runs the action right away while visible, otherwise queues it until the fragment becomes visible.
    internal fun runOnSpacesVisible(method: () -> Unit) {
        if (isOnVisible) {
            method.invoke()
        } else {
            runOnVisible.add(method)
        }
    }

    /**
     * Shows the bookings header, selects its tab and passes position to its selectCalendar, all
     * deferred until the screen is visible.
     */
    fun selectCalendar(position: Int) {
        runOnSpacesVisible {
            onPageChangeListener.invoke(context?.string(mFragments[2].header)!!)
            view?.findViewById<TabLayout>(R.id.spaces_footer)?.getTabAt(2)?.select()
            val bookings = mFragments[2].page as BookingsFragment
            bookings.selectCalendar(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore the pager reattaches the restored pages it finds by tag and never calls
        // getItem, so those restored instances take the place of the new ones in mFragments.
        mFragments.forEach { e -> childFragmentManager.fragments.firstOrNull { it.javaClass == e.page.javaClass }?.let { e.page = it as BasicFragment } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.spaces_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header starts as the first page's, since no page change has fired yet.
        onPageChangeListener.invoke(context?.string(mFragments[0].header)!!)
        val spacesContainer = requireView().findViewById<NoScrollViewPager>(R.id.spaces_container)
        // Each later page change reports the header at the new index in mFragments.
        spacesContainer.addOnPageChangeListener({ position -> onPageChangeListener.invoke(context?.string(mFragments[position].header)!!) })
        // Builds the footer tabs from mFragments; the object is not kept in a field.
        object : TabLayoutAdapter<NaviEntity>(view.findViewById(R.id.spaces_footer), mFragments) {

            override fun onCreateItemView(position: Int, data: NaviEntity, parent: TabLayout): View {
                val contentView = parent.inflate(R.layout.spaces_footer_item, false)
                val spacesFooterIcon = contentView.findViewById<ImageView>(R.id.spaces_footer_icon)
                // The settings tab at position 3 shows the user's avatar instead of an icon.
                spacesFooterIcon.visible(position != 3)
                val spacesFooterAvatar = contentView.findViewById<AvatarView>(R.id.spaces_footer_avatar)
                spacesFooterAvatar.visible(position == 3)
                contentView.findViewById<TextView>(R.id.spaces_footer_label).setText(data.name)
                spacesFooterIcon.bindImage(data.image)
                spacesFooterAvatar.bindAvatar(GlobalHelper.getUser())
                return contentView
            }

            override fun onSelectedListener(tab: TabLayout.Tab, data: NaviEntity) {
                onPageChangeListener.invoke(view.string(data.header))
                val spacesContainer = view.findViewById<NoScrollViewPager>(R.id.spaces_container)
                // Switches to the tab's index without animation; tab indexes match mFragments
                // indexes.
                spacesContainer.setCurrentItem(tab.position, false)
                CxMetrics.tracking(88)
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every visit, so the permission check and the steps after it repeat each time.
        permissions(OnSupportVisibleAction(this))
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Makes runOnSpacesVisible queue actions again until the next visit completes.
        isOnVisible = false
    }

    private fun permissions(next: () -> Unit) {
        val builder = PermissionsBuilder.instance(this)
        // When both location permissions are already granted, next runs directly. Otherwise both
        // are requested with a rationale naming the app, and the denied and granted handlers each
        // get next.
        when {
            builder.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    builder.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) -> next()
            else -> builder
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale(context?.string(R.string.spaces_find_room_access_location,
                    context?.string(R.string.app_name)!!)!!)
                .onItemDenied(PermissionDenied(next))
                .onItemGranted(PermissionGranted(next))
                .access()
        }
    }

    /**
     * Loads the room map groups and settles a default location before calling method.
     */
    internal fun setDefaultLocation(method: () -> Unit) {
        CXMap.api()
            .loadMapsGroup(false, CXMap.MapFilter.Rooms)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading(false) }
            .doFinally { closeLoading() }
            .autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
            .subscribe(Consumer {
                // Only one group holding exactly one map sets the default automatically. Two
                // buildings, or one building with two floors, fall back to the default already
                // stored in SpacesHelper, and if that is empty the dialog opens.
                when {
                    it.size == 1 && it[0].maps.size == 1 -> {
                        SpacesHelper.mDefaultBuildId = it[0].groupId
                        SpacesHelper.mDefaultFloorId = it[0].maps[0].id
                        when {
                            // An empty map id also leads to the dialog.
                            SpacesHelper.mDefaultFloorId.isNotEmpty() -> method.invoke()
                            else -> defaultLocationDialog()
                        }
                    }
                    SpacesHelper.mDefaultFloorId.isNotEmpty() -> method.invoke()
                    else -> defaultLocationDialog()
                }
            }, SetDefaultLocationFailure(this, method))
    }

    private fun defaultLocationDialog() {
        // The dialog is built once and reused; its OK button opens the office scheduling route.
        if (null == mDefaultLocationDialog) {
            mDefaultLocationDialog = CXDialog(basicActivity)
                .message(R.string.spaces_default_location_not_set)
                .onPositive(R.string.btn_dialog_ok) { dialog ->
                    SimpleRouter.start(SimpleRouter.P_SCHEDULING_OFFICE, basicActivity)
                    dialog.dismiss()
                }
        }
        // Avoids showing the dialog again while it is already on screen.
        if (mDefaultLocationDialog?.isShowing == true) {
            return
        }
        mDefaultLocationDialog?.show()
    }

    internal fun authorize(next: () -> Unit) {
        // A sign-in already in flight wins, and this call's next is dropped.
        if (isAuthorizing) {
            return
        }
        SpacesApi.rooms
            .signIn(basicActivity)
            .doOnSubscribe { isAuthorizing = true }
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
            .subscribe(Consumer {
                // The flag is cleared here on success; the failure path is left to
                // AuthorizeFailure.
                isAuthorizing = false
                next.invoke()
            }, AuthorizeFailure(this, next))
    }

    /**
     * page is mutable so onCreate can swap in restored fragments; name and header are string
     * resource ids.
     */
    internal class NaviEntity(val image: String, val name: Int, val header: Int, var page: BasicFragment)
}
