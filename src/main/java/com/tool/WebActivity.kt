/*
 * go() packs a URL and a title into the intent. onCreate reads them back, shows the title in a
 * title bar, and loads the URL in a web view below it.
 */
package com.tool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixrodex.browser.baseConfig
import com.v6.widget.title.TitleBar

/** A web page under a title bar. */
class WebActivity : AppCompatActivity() {
    companion object {
        private const val URL = "url"
        private const val TITLE = "title"

        @JvmStatic
        fun go(context: Context, url: String?, title: String) = context.startActivity(
            Intent(context, WebActivity::class.java).putExtra(URL, url).putExtra(TITLE, title)
        )
    }

    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(TITLE) ?: ""
        setTitle(title)
        webView = WebView(this).apply {
            baseConfig()
            // A plain WebViewClient keeps followed links loading inside this web view.
            webViewClient = WebViewClient()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TitleBar(context).apply { setMainTitle(title) })
            // Height 0 with weight 1 lets the web view fill the space the title bar leaves.
            addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        // With no URL extra, nothing is loaded.
        intent.getStringExtra(URL)?.let { webView.loadUrl(it) }
    }
}
