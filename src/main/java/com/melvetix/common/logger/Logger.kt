/*
 * Writes a debug message to the Android log under one fixed tag.
 */
package com.melvetix.common.logger

import android.util.Log

fun printDebug(msg: String): Any? = Log.d("IxroDex", msg)
