/*
 * Runs the app launch. It shows a full-screen splash and runs a version check on every resume.
 * Once the splash reports it may move on, it verifies Bluetooth, requests runtime permissions and
 * routes to the main screen, the guest options or login. isCanStartNext lets the permission flow
 * begin only once per activity instance, even if the splash emits true again or onResume repeats.
 * Splash subscriptions go through addDisposable, and launchVM is unsubscribed on pause.
 */
package com.v6.ui.launch

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import com.crashlytics.android.Crashlytics
import com.ixrodex.AppConfig
import com.v6.BaseActivity
import com.v6.ui.guest.GuestOptionActivity
import com.v6.ui.mec.MecActivity
import com.v6.ui.mec.MecVm
import com.v6.utils.CXGlobalTools
import com.v6.utils.extFun.onNoThank
import com.v6.utils.extFun.onOK
import com.cyrozo.ixrodex.OldIxroDex
import com.cyrozo.ixrodex.R
import com.cyrozo.ixrodex.beacon.CxBeacon
import com.cyrozo.ixrodex.ui.login.LoginActivity

class LaunchActivity : BaseActivity() {

    override fun getBodyId(): Int = R.id.content_body
    override fun getContentLayout(): Int = R.layout.activity_launch
    lateinit var launchVM: LaunchVM
    private lateinit var splashFragment: SplashFragment
    /**
     * Becomes true on the first true value from the splash and is never reset.
     */
    private var isCanStartNext = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        launchVM = LaunchVM()
        setContentView(getContentLayout())

        MecVm.setAutoJump(true)
        splashFragment = SplashFragment()
        setFragment(getBodyId(), splashFragment)

        // When a current user is stored, crash reports are tagged with that user's id and email;
        // otherwise nothing is set.
        CXGlobalTools.getCurrentUser()?.let {
            Crashlytics.setUserIdentifier(it.userId)
            Crashlytics.setUserEmail(it.useremail)
        }
    }

    /**
     * Set to true after the user is sent to this app's settings page from the location dialog.
     */
    var needCheckPermissionAgain = false

    override fun onResume() {
        super.onResume()
        // While the flag is false, a dialog that cannot be cancelled is shown on every resume. Its
        // OK action does nothing.
        if (!AppConfig.HAS_CHECK_LOGIN_UI) {
            AlertDialog.Builder(this@LaunchActivity).setMessage("please check the login UI")
                .setCancelable(false).onOK {
                }.show()
        }
        // startNextPage runs only from the version-check callback. Since this repeats on each
        // resume, startNextPage can subscribe more than once, and isCanStartNext absorbs the
        // duplicates.
        versionCheck.checkVersions(this) {
            startNextPage()
        }
    }

    override fun onPause() {
        super.onPause()
        launchVM.unSubscribe()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only RC_PERM results are handled. The grant array is not read; location access is
        // re-checked directly, so the storage and camera outcomes do not change which branch runs.
        if (requestCode == RC_PERM) {
            canAccessLocation().let {
                if (it) {
                    onPermissionGranted()
                } else {
                    onWithoutLocationPermission()
                }
            }
        }
    }

    private fun onWithoutLocationPermission() {
        // Proceeds straight on when both location permissions report that a rationale should be
        // shown, which is always the case below Android M. Otherwise a dialog appears: "No thanks"
        // proceeds as well, and OK opens the system settings page for this package.
        if (hasNeverAskThisPermission(ACCESS_FINE_LOCATION)
            && hasNeverAskThisPermission(ACCESS_COARSE_LOCATION)
        ) {
            onPermissionGranted()
        } else {
            AlertDialog
                .Builder(this)
                .setTitle("")
                .setMessage("Your location is not recognized.  Please make sure that bluetooth is turned on for your device and you have allowed location services for this app.")
                .onNoThank {
                    onPermissionGranted()
                }.onOK {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.packageName, null))
                    startActivity(intent)
                    needCheckPermissionAgain = true
                }.setCancelable(false).show()
        }
    }

    fun checkPermissions() {
        // Permission handling starts only after CxBeacon's Bluetooth verification calls onNext.
        CxBeacon.CB().verifyBluetooth(this, object : CxBeacon.OnVerifyBluetooth() {
            override fun onNext() {
                // Below M, or when location, storage and camera are all held, the app moves on
                // without a request.
                if ((canAccessLocation() && canReadAndWriteExt() && canPhoto())||Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    onPermissionGranted()
                } else {
                    val list = ArrayList<String>()
                    // location permissions are only requested for some flavors
                    if ("lenovo" == "hpe" || "lenovo" == "palo" || "lenovo" == "cisco_cec" || "lenovo" == "aruba" || "lenovo" == "workday") {
                        list.add(ACCESS_FINE_LOCATION)
                        list.add(ACCESS_COARSE_LOCATION)
                    }
                    list.add(READ_EXTERNAL_STORAGE)
                    list.add(CAMERA)
                    list.add(WRITE_EXTERNAL_STORAGE)
                    this@LaunchActivity.requestPermissions(
                        list.toTypedArray(),
                        RC_PERM
                    )
                }
            }
        })
    }

    private fun canAccessLocation(): Boolean {
        // With these literals the first clause evaluates to true, so the result does not depend on
        // the location grants.
        return ("lenovo" != "hpe" || "lenovo" != "cisco_cec" || "lenovo" != "aruba") && "lenovo" != "workday"
                || hasPermission(ACCESS_FINE_LOCATION)
                && hasPermission(ACCESS_COARSE_LOCATION)
    }

    private fun canReadAndWriteExt(): Boolean {
        return hasPermission(READ_EXTERNAL_STORAGE)
                && hasPermission(WRITE_EXTERNAL_STORAGE)
    }

    private fun canPhoto(): Boolean {
        return hasPermission(CAMERA)
    }

    private fun hasPermission(perm: String): Boolean {
        // Below M, permissions are granted at install time, so they count as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasNeverAskThisPermission(perm: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        } else {
            // Returns true when the system would show a rationale for perm.
            return shouldShowRequestPermissionRationale(perm)
        }
    }

    private fun onPermissionGranted() {
        // Navigation is started before the splash video is stopped.
        afterSplash()
        splashFragment.stopPlayVideo()
    }

    /**
     * 开始下一页
     */
    fun startNextPage() {
        // Errors from the splash stream are only printed. The first true value starts the
        // Bluetooth and permission checks.
        addDisposable(splashFragment.isGotoNextPage().subscribe({
            if (it && !isCanStartNext) {
                isCanStartNext = true
                checkPermissions()
            }
        }, { it.printStackTrace() }))
    }

    private fun afterSplash() {
        // A logged-in user goes to MecActivity. Anyone else goes to the guest options when guest
        // mode is on, or to login otherwise. The launch activity finishes in both cases, so Back
        // does not return to the splash.
        if (OldIxroDex.getApplication().isLogin()) {
            startActivity(Intent(this, MecActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

            finish()
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            if (AppConfig.IS_USE_GUEST_MODE) {
                usingGuestModeActivity()
            } else {
                LoginActivity.startActivity(this)
            }
            finish()
        }

    }
}

/**
 * Request code shared by the permission request and its result handler.
 */
const val RC_PERM = 2330


/**
 * Lets any BaseActivity open the guest option screen.
 */
fun BaseActivity.usingGuestModeActivity() {
    GuestOptionActivity.startActivity(this)
}
