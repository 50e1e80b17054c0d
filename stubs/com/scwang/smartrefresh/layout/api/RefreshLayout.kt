// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    fun finishRefresh(success: Boolean)
}
