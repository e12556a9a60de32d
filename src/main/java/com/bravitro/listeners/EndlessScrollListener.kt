package com.bravitro.listeners

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Asks refreshList for the next page when the list is scrolled down to its last rows. One page is
 * asked for at a time: the next request waits until the list grows or notifyMorePages is called,
 * and none is made after noMorePages. Setting pageNumber to 0 starts paging over.
 */
class EndlessScrollListener(private val refreshList: RefreshList) : RecyclerView.OnScrollListener() {

    interface RefreshList {
        fun onRefresh(pageNumber: Int)
    }

    private var loading = false
    private var hasMorePages = true
    private var requestedAtCount = 0

    var pageNumber = 0
        set(value) {
            field = value
            if (value == 0) {
                loading = false
                hasMorePages = true
                requestedAtCount = 0
            }
        }

    fun notifyMorePages() {
        hasMorePages = true
        loading = false
    }

    fun noMorePages() {
        hasMorePages = false
        loading = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy <= 0) return
        val layoutManager = recyclerView.layoutManager ?: return
        val itemCount = layoutManager.itemCount
        val lastVisible = when (layoutManager) {
            is StaggeredGridLayoutManager -> layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: 0
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            else -> return
        }
        if (loading && itemCount > requestedAtCount) loading = false
        if (!loading && hasMorePages && lastVisible >= itemCount - VISIBLE_THRESHOLD) {
            loading = true
            requestedAtCount = itemCount
            pageNumber += 1
            refreshList.onRefresh(pageNumber)
        }
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 2
    }
}
