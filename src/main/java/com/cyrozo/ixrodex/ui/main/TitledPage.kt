/*
 * A fragment that shows a title and a text body. Both are carried in its arguments bundle, so they
 * come back when the fragment is recreated. titled() stores them and returns the page for
 * chaining. onCreateView reads them back, hides the in-page title inside a BaseTitleActivity, and
 * fills the body from body(), which subclasses may override.
 */
package com.cyrozo.ixrodex.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cyrozo.ixrodex.R
import com.v6.BaseFragment
import com.v6.BaseTitleActivity

/**
 * A screen the menu opens that shows only its title and the data it was handed. In a
 * BaseTitleActivity the title bar shows the title.
 */
open class TitledPage : BaseFragment<BaseTitleActivity>() {

    open fun body(): String? = arguments?.getString(KEY_BODY)

    fun titled(title: String, body: String? = null) = apply {
        this.title = title
        // Replaces any earlier arguments, so a second titled() call drops the first body. Fragment
        // refuses new arguments once its state is saved, so call this before the page is shown.
        arguments = Bundle().apply {
            putString(KEY_TITLE, title)
            putString(KEY_BODY, body)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reads the title back from arguments, so it returns after the fragment is recreated.
        arguments?.getString(KEY_TITLE)?.let { title = it }
        val v = inflater.inflate(R.layout.main_titled_page, container, false)
        v.findViewById<TextView>(R.id.page_title).apply {
            text = title
            visibility = if (activity is BaseTitleActivity) View.GONE else View.VISIBLE
        }
        v.findViewById<TextView>(R.id.page_body).text = body()
        return v
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_BODY = "body"
    }
}
