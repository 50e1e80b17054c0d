package com.v6.ui

import androidx.databinding.ObservableField

/** The title shown by the v6 title layout (see V6ActivityWithTitleBinding). */
class TitleVM {
    val title = ObservableField("")
}
