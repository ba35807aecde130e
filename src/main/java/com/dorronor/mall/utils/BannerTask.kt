/*
 * Runnable that moves a banner RecyclerView on by one item every 4000 ms and highlights the
 * matching indicator dot. It reposts itself through the given Handler. The views are held weakly,
 * so the loop stops once the RecyclerView is gone or the handler's callbacks are removed.
 */
package com.dorronor.mall.utils

import android.graphics.Color
import android.os.Handler
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class BannerTask(
    recyclerView: RecyclerView,
    private val handler: Handler,
    llDots: LinearLayout
) : Runnable {

    val reference: WeakReference<RecyclerView>
    val llDotsRef: WeakReference<LinearLayout>

    init {
        reference = WeakReference(recyclerView)
        llDotsRef = WeakReference(llDots)
    }

    override fun run() {
        val recyclerView = reference.get()
        if (recyclerView != null) {
            // The cast throws if the RecyclerView does not use a LinearLayoutManager.
            val llManager = recyclerView.layoutManager as LinearLayoutManager
            // This is -1 when no item is fully visible, for example during a scroll.
            val position = llManager.findFirstCompletelyVisibleItemPosition()
            val llDots = llDotsRef.get()
            if (llDots != null && llDots.childCount > 0) {
                // With position 7 and 3 dots, dot 1 turns dark and the rest light; with -1, no dot
                // is highlighted.
                val curPosition = position % llDots.childCount
                val childCount = llDots.childCount
                for (index in 0 until childCount) {
                    if (index == curPosition) {
                        llDots.getChildAt(index).setBackgroundColor(Color.parseColor("#999999"))
                    } else {
                        llDots.getChildAt(index).setBackgroundColor(Color.parseColor("#eeeeee"))
                    }
                }
            }
            // With no fully visible item it skips the scroll but still reposts.
            if (position >= 0) {
                recyclerView.smoothScrollToPosition(position + 1)
            }
            handler.postDelayed(this, 4000)
        }


    }
}
