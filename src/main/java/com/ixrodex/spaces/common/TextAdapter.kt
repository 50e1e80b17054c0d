/*
 * Binds each item to a simple_list_item_1 TextView, taking the text and colour from the given
 * functions. A tap goes to onItemClick, which calls onClick unless a subclass overrides it.
 */
package com.ixrodex.spaces.common

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvetix.common.ext.inflate

/** One line of text per item, with an optional background colour, for the plain lists of Spaces. */
open class TextAdapter<T>(private val text: (T) -> String, private val onClick: (T) -> Unit = {}) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var color: (T) -> Int = { Color.TRANSPARENT }
    var items: List<T> = emptyList()
        set(value) {
            field = value
            // Any new list redraws every row. Callers that change a list in place must call
            // notifyDataSetChanged themselves.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(parent.inflate(android.R.layout.simple_list_item_1)) {}

    override fun getItemCount() = items.size

    open fun onItemClick(item: T) = onClick(item)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).apply {
            text = text(item)
            setBackgroundColor(color(item))
            // Set again on every bind, because holders are reused for other items.
            setOnClickListener { onItemClick(item) }
        }
    }
}
