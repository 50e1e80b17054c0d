/*
 * Walks the app the way it appears when started, without touching any screen. Each pass builds the
 * activity named by the previous intent, waits for it to start the next one and saves a PNG of its
 * window. A screen counts as the last one when nothing is started within 100 settle rounds, and
 * the walk stops after ten screens in any case.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.StubServer
import java.io.File
import java.time.Duration

/**
 * The host's part of starting the app (what Android does), run with `mvn -B -Pstart test`:
 * starts stubs/server, launches the manifest's launcher activity with the permissions granted and Bluetooth on,
 * follows each screen the app starts, saves a PNG of each under target/screens, prints where it landed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val port = StubServer(File(System.getProperty("ixrodex.seed", "stubs/server/seed.json"))).start(0)
        System.setProperty("ixrodex.server.url", "http://127.0.0.1:$port/")
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
        // requestedPermissions is null when the manifest asks for none, hence orEmpty; granting up
        // front keeps permission dialogs out of the walk.
        shadowOf(app).grantPermissions(*info.requestedPermissions.orEmpty())
        @Suppress("DEPRECATION")
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true) // the device's Bluetooth is on
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The first activity matching MAIN and LAUNCHER; setClassName returns the same intent with
        // that activity set.
        var intent: Intent? = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
            .let { main.setClassName(it.packageName, it.name) }
        var shown: Activity? = null
        var step = 0
        while (intent != null && step < 10) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            shown = activity
            intent = null
            // Each round moves the main looper 100 ms ahead and sleeps 50 ms so replies from other
            // threads can post; 100 empty rounds give up after about 10 s of looper time.
            for (i in 0 until 100) {
                settle()
                intent = shadowOf(activity).nextStartedActivity ?: continue
                break
            }
            // Saved even when no next screen came, so the last screen has a picture too; the
            // numbered prefix keeps the files in order.
            save(activity, "${step++}-${cls.simpleName}")
        }
        println("Landed on ${shown?.javaClass?.name}")
    }

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(50)
    }

    private fun save(activity: Activity, name: String) {
        val v = activity.window.decorView
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.name} -> $file")
    }
}
