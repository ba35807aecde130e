/*
 * Checks two screens started without extras. The refund reasons act as a single choice, and the
 * comment tabs mark the chosen tab with full alpha.
 */
package com.dorronor.mall.order

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.AppTestBase
import com.dorronor.mall.activity.ApplyRefundActivity
import com.dorronor.mall.activity.CommentActivity
import com.dorronor.waimai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RefundCommentTest : AppTestBase() {

    @Test
    fun g10_refundReasonsPickOneAndCommentTabsHighlightOne() {
        val refund = launch(ApplyRefundActivity::class.java).get()
        val reasons = listOf(R.id.ivReason1, R.id.ivReason2, R.id.ivReason3, R.id.ivReason4).map { refund.findViewById<View>(it) }
        reasons[1].performClick()
        reasons[3].performClick()
        // The last tapped reason is the only one selected, and the earlier pick is cleared.
        assertEquals(listOf(false, false, false, true), reasons.map { it.isSelected })
        // With no photos added, the photo list still holds one item.
        assertEquals(1, refund.findViewById<RecyclerView>(R.id.rvPhotos).adapter!!.itemCount)

        val comment = launch(CommentActivity::class.java).get()
        val tabs = listOf(R.id.comment_good, R.id.comment_common, R.id.comment_bad, R.id.comment_picture).map { comment.findViewById<View>(it) }
        tabs[2].performClick()
        // The chosen tab is fully opaque and the others are at half alpha.
        assertEquals(listOf(0.5f, 0.5f, 1f, 0.5f), tabs.map { it.alpha })
        comment.findViewById<View>(R.id.comment_back).performClick()
        assertTrue(comment.isFinishing)
    }
}
