package com.ixrodex.browser

import android.annotation.SuppressLint
import android.graphics.Color
import android.webkit.WebView

/** Start of an HTML page for a fragment of text: phone viewport, no margins, wrapped words. */
fun FULL_WEBVIEW_HEADER2(): String =
    "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
            "<style>body{margin:0;word-wrap:break-word}img{max-width:100%}</style></head><body>"

@SuppressLint("SetJavaScriptEnabled")
fun WebView.baseConfig() {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
}

fun WebView.bg2Transparent() = setBackgroundColor(Color.TRANSPARENT)
