package com.ixrodex

object AppConfig {
    const val IS_USE_GUEST_MODE = true
    const val HAS_CHECK_LOGIN_UI = true

    /** The app server; tests point it elsewhere with the system property ixrodex.server.url. */
    @JvmStatic
    fun serverUrl(): String = System.getProperty("ixrodex.server.url") ?: "http://127.0.0.1:8080/"

    /** A full URL stays as it is; a server path is joined to serverUrl(); nothing gives "". */
    @JvmStatic
    fun getImageUrl(path: String?): String = when {
        path.isNullOrEmpty() -> ""
        path.startsWith("http") -> path
        else -> serverUrl().trimEnd('/') + "/" + path.trimStart('/')
    }
}
