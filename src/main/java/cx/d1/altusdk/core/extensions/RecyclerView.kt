package cx.d1.altusdk.core.extensions

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.autoScroll() {
    val recyclerView = this
    adapter?.run {
        // Each call registers another observer, and observers are never removed here.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // With an empty adapter this scrolls to position -1.
                recyclerView.scrollToPosition(itemCount - 1)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // scroll to the last of the inserted items
                recyclerView.scrollToPosition(positionStart + itemCount - 1)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                // scroll to the last item left, or to 0 when none is left
                recyclerView.smoothScrollToPosition(maxOf(this@run.itemCount - 1, 0))
            }
        })
    }
}
