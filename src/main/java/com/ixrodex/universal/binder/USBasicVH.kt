package com.ixrodex.universal.binder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the universal search results. */
abstract class USBasicVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun onBind(item: UniversalSearchData)
}
