// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), built on the served SwipeRefreshLayout.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), RefreshLayout {

    // Fully qualified: inside this class OnRefreshListener would mean SwipeRefreshLayout's.
    fun setOnRefreshListener(listener: com.scwang.smartrefresh.layout.listener.OnRefreshListener) {
        super.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { listener.onRefresh(this) })
    }

    override fun finishRefresh(success: Boolean) {
        isRefreshing = false
    }
}
