/*
 * Holds the select box and name views of one menu row, looked up once when the row view is
 * created.
 */
package com.cyrozo.ixrodex.ui.main

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cococ.widget.CTextView

import com.cyrozo.ixrodex.R

class MenuViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

    var selectBox: View = view.findViewById(R.id.select_box)
    /**
     * This id comes from com.ixrodex.lenovo.R, unlike select_box.
     */
    var name: CTextView = view.findViewById(com.ixrodex.lenovo.R.id.name)

}
