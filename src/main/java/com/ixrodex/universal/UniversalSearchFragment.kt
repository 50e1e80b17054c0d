/*
 * A search screen that loads placemarks once through CXMap and filters them by name as the user
 * types. The text watcher and the load result both call filter, which rebuilds the adapter's list
 * from the cached placemarks. Text typed before the load finishes is applied when the result
 * arrives. The subscription is tied to the fragment's lifecycle, and a failed load shows the
 * server's message as a toast.
 */
package com.ixrodex.universal

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrodex.R
import com.ixrodex.basic.serverMessage
import com.ixrodex.map.CXMap
import com.ixrodex.map.entity.Placemark
import com.ixrodex.universal.binder.USBasicVH
import com.ixrodex.universal.binder.USDesksVH
import com.ixrodex.universal.binder.UniversalSearchData
import com.melvetix.common.base.BasicFragment
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

/** Universal search: the meeting's rooms and desks whose name contains the query. */
class UniversalSearchFragment : BasicFragment() {
    /**
     * Empty until the load succeeds, so typing before then shows no results.
     */
    private var placemarks: List<Placemark> = emptyList()
    private val results = Results()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.universal_search_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.universal_search_list).apply { layoutManager = LinearLayoutManager(context); adapter = results }
        val query = view.findViewById<EditText>(R.id.universal_search_query)
        query.addTextChangedListener(object : TextWatcher {
            // Runs after every edit with the full current text.
            override fun afterTextChanged(s: Editable) = filter(s.toString())
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        CXMap.api().placemarks()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(AndroidLifecycleScopeProvider.from(this))
            .subscribe({
                placemarks = it
                filter(query.text.toString())
            }, { toast(it.serverMessage()) })
    }

    private fun filter(query: String) {
        // Case-insensitive substring match on the trimmed query. A placemark with no name is
        // matched as an empty string. A blank query keeps every placemark, because every string
        // contains the empty string.
        results.items = placemarks.filter { (it.name ?: "").contains(query.trim(), true) }.map { UniversalSearchData(it) }
        // The whole list is replaced each time, so a full refresh is used rather than per-item
        // changes.
        results.notifyDataSetChanged()
    }

    private class Results : RecyclerView.Adapter<USBasicVH>() {
        var items: List<UniversalSearchData> = emptyList()

        /**
         * Every row uses the desk row holder whatever the item.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): USBasicVH = USDesksVH.create(parent)

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: USBasicVH, position: Int) = holder.onBind(items[position])
    }
}
