/*
 * Scroll listener that asks its subclass for more items when the last item of a
 * LinearLayoutManager list becomes visible.
 */
package com.solrania.snapshot.form.view.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val totalItemCount = layoutManager.itemCount

        val pastVisibleItems = layoutManager.findLastVisibleItemPosition()
        val total = pastVisibleItems +0
        if (!isLoading() && !isLastPage()) {
            // For example, with 20 items the load fires when position 19 is the last visible one.
            // It fires again on each later scroll event until isLoading or isLastPage returns
            // true.
            if (total == totalItemCount - 1) {
                loadMoreItems()
            }
        }
    }

    abstract fun loadMoreItems()
    abstract fun isLastPage(): Boolean
    abstract fun isLoading(): Boolean

}
