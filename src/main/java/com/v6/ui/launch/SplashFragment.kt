package com.v6.ui.launch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView

import androidx.fragment.app.Fragment

import com.cyrozo.ixrodex.R
import com.melvetix.common.ext.raw2Uri

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** Plays the splash clip; the next page may open when it ends, or after SPLASH_MS at the latest. */
class SplashFragment : Fragment() {
    private val gotoNext = BehaviorSubject.createDefault(false)
    private var video: VideoView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VideoView(inflater.context).also { v ->
            video = v
            v.setOnCompletionListener { gotoNext.onNext(true) }
            v.setOnErrorListener { _, _, _ -> gotoNext.onNext(true); true }
            v.setVideoURI(v.context.raw2Uri(R.raw.launch_splash))
            v.start()
            // Some devices (and Robolectric) never finish the clip.
            v.postDelayed({ gotoNext.onNext(true) }, SPLASH_MS)
        }

    fun isGotoNextPage(): Observable<Boolean> = gotoNext

    fun stopPlayVideo() {
        video?.stopPlayback()
    }

    companion object {
        const val SPLASH_MS = 1500L
    }
}
