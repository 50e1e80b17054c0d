/*
 * A screen for writing a community post, sent through V6Api.post. Submitting requires non-empty
 * trimmed text and shows a loading state that doFinally closes. On success the host activity
 * finishes with RESULT_OK; on failure a toast shows the server's message. The pending request is
 * disposed when the view is destroyed.
 */
package com.ixrodex.news.ui.post

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.ixrodex.R
import com.ixrodex.basic.serverMessage
import com.melvetix.common.base.BasicFragment
import com.v6.ui.mec.V6Api

import io.reactivex.disposables.Disposable

/** Posts the text to the meeting's community; the screen closes with RESULT_OK. */
class PostFragment : BasicFragment() {
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.news_post, container, false)
        val content = v.findViewById<EditText>(R.id.post_content)
        v.findViewById<View>(R.id.post_submit).setOnClickListener {
            val text = content.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener toast("Please write something first.")
            showLoading(false)
            request = V6Api.post(text).doFinally { closeLoading() }.subscribe({
                // activity is null once the fragment is detached; the result is then dropped and
                // nothing finishes.
                activity?.run {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }, { toast(it.serverMessage()) })
        }
        return v
    }

    override fun onDestroyView() {
        // Disposing stops the callbacks from running after the view is gone; doFinally still runs
        // on dispose and closes the loading state.
        request?.dispose()
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun instance() = PostFragment()
    }
}
