/*
 * When the specifications dialog confirms, starts the order submission screen for a result with
 * the activity's product id, chosen stock id, share id and the counts.
 */
package com.dorronor.mall.activity

import android.content.Context

internal class QiangGouSpecificationsCallback(private val activity: QiangGouGoodsDetailActivity) :
    Function3<Context, Int, Int, Unit> {
    override fun invoke(ctx: Context, buyCount: Int, limitCount: Int) {
        // Uses request code 1; productId!! throws if the activity has no product id.
        activity.startActivityForResult(
            OrderSubmitActivity.buildIntent(
                ctx,
                activity.productId!!,
                activity.selectStockInfoBean?.attr_stock_id,
                buyCount, shareId = activity.shareId,
                limitCount = limitCount
            ), 1
        )
    }
}
