/*
 * Helpers for raw resources: raw2Json reads a raw resource into one string and reports failures
 * through debugToast, while the two raw2Uri overloads build android.resource URIs from a resource
 * id or a raw resource name.
 */
package com.melvetix.common.ext

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.ixrodex.basic.BusinessApp
import com.melvetix.common.logger.printDebug
import com.cyrozo.ixrodex.BuildConfig

import java.io.BufferedReader
import java.io.InputStreamReader

fun Context.raw2Json(resId:Int):String? {
    return try {
        val reader = BufferedReader(InputStreamReader(resources.openRawResource(resId)))

        var jsonString = ""
        var currentLine: String? = null

        reader.use {
            do {
                currentLine = reader.readLine()
                // Lines are joined with no separator, so line breaks are dropped; lines "{" and
                // "}" come out as "{}".
                if(currentLine != null) jsonString += currentLine
            } while (currentLine != null)
        }

        resources.getResourceName(resId).also {
            "Has read the $it on the Raw dir.\n${printDebug(">>>> $jsonString")}"
        }

        return jsonString
    }catch (e: Exception) {
        debugToast(e.message ?: "Can not read the raw file!")
        e.printStackTrace()
        return null
    }
}

fun <T> debugToast(value: T):T {
    if(BuildConfig.DEBUG) {

        // Posting to the main looper lets this be called from any thread; the value is returned
        // unchanged either way, so a call can wrap an expression.
        Handler(Looper.getMainLooper()).post {
            BusinessApp.instance().toast(value.toString())
        }
    }
    return value
}

/**
 * 取得uri
 */
fun Context.raw2Uri(resId: Int): Uri {
    val path = "android.resource://$packageName/$resId"
    return Uri.parse(path)
}

/**
 * 取得uri
 */
fun Context.raw2Uri(resName: String): Uri {
    val path = "android.resource://$packageName/raw/$resName"
    return Uri.parse(path)
}
