// Starts the stand-in for the app's server (stubs/server) in-process for tests.
package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.io.File

object TestServer {
    private var server: StubServer? = null

    /** A fresh server with the seed state on a free port; AppConfig.serverUrl() then points at it. */
    fun start(): StubServer {
        server?.stop()
        val s = StubServer(File(System.getProperty("ixrodex.seed") ?: "stubs/server/seed.json"))
        System.setProperty("ixrodex.server.url", "http://127.0.0.1:${s.start(0)}/")
        server = s
        return s
    }

    /** Runs the main looper until cond() holds; fails after timeoutMs. */
    fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Condition not met within $timeoutMs ms")
            Thread.sleep(20)
        }
    }
}
