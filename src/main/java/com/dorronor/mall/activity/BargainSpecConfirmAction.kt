/*
 * Handles the confirmed quantity from the spec dialog of a bargain goods page, using the owner
 * activity's state. While owner.inActivity holds, merchant delivery first asks the view model for
 * the address list and keeps the quantity on the owner. Every other delivery type starts the first
 * cut at once. Otherwise it opens order submission for the chosen stock and quantity.
 */
package com.dorronor.mall.activity

import android.content.Context

/**
 * Callback run when spec selection completes. The first Int is the chosen quantity and the second
 * is the purchase cap, passed on as limitCount.
 */
class BargainSpecConfirmAction(private val owner: BargainGoodsDetailsActivity) : (Context, Int,Int) -> Unit{
    /**
     * limitCount is forwarded only when the order page opens.
     */
    override fun invoke(ctx:Context, buyCount: Int,limitCount:Int) {
        //弹出选择规格的弹窗  规格选择完成时的回调
        if (owner.inActivity) {

            // pei_type "3" is merchant delivery, sent as "0". Every other type is pickup, sent as
            // "1".
            val isPeisong = if ("3" == owner.goodsDetail.pei_type) {
                //商家配送
                "0"
            } else {
                //配送方式除了商家配送其他的都是自提
                "1"
            }
            if ("3" == owner.goodsDetail.pei_type) {
                //商家配送
                owner.viewModel.requestAddressList(owner)
                // Stored on the owner because this branch sends no request that carries buyCount.
                owner.selectGoodsCount = buyCount
            } else {
                // 直接发起砍价请求
                owner.viewModel.requestFirstCut(owner.productId!!, buyCount, owner.selectStockInfoBean?.attr_stock_id, null, isPeisong)
            }
        } else {
            // productId must be non-null here, or the !! throws. Request code 1 identifies this
            // result in onActivityResult.
            owner.startActivityForResult(OrderSubmitActivity.buildIntent(ctx, owner.productId!!, owner.selectStockInfoBean?.attr_stock_id, buyCount, shareId = owner.shareId, limitCount = limitCount), 1)
        }
    }
}
