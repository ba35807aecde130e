/*
 * When the spec dialog confirms a purchase, opens the order submission screen for a result, using
 * the parent activity's product, selected stock and share id.
 */
package com.dorronor.mall.activity

import android.content.Context

internal class PintuanCouponsAndSpecDialogCallback(private val parent: PintuanCouponsAndSpecOuter) :
    Function3<Context, Int, Int, Unit> {
    override fun invoke(ctx: Context, num: Int, goodsId: Int) {
        // Uses request code 1; productId!! throws if unset, and the third argument goodsId is
        // passed on as limitCount.
        parent.activity.startActivityForResult(
            OrderSubmitActivity.buildIntent(
                ctx,
                parent.activity.productId!!,
                parent.activity.selectStockInfoBean?.attr_stock_id,
                num, shareId = parent.activity.shareId,
                limitCount = goodsId
            ), 1
        )
    }
}
