/*
 * Runs when the user picks an existing group on a group-buy goods page. A user without a token is
 * sent to login. A logged-in user gets the spec dialog, and confirming it opens order submission
 * for the chosen stock, quantity and group.
 */
package com.dorronor.mall.activity

import android.text.TextUtils

import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.PintuanInfoBean

/**
 * Implementing Function1 lets an instance go wherever a (PintuanGroupInfo) -> Unit is expected.
 */
internal class PintuanJoinGroupAction(private val activity: PintuanGoodsDetailsActivity) :
    Function1<PintuanInfoBean.PintuanGroupInfo, Unit> {
    override fun invoke(pintuanGroupInfo: PintuanInfoBean.PintuanGroupInfo) {
        // With no token, the user goes to login instead of the group purchase, and nothing resumes
        // afterwards.
        if (TextUtils.isEmpty(Api.TOKEN)) {
            activity.startActivity(Utils.getLoginIntent(activity))
        } else {
            // The chosen group's group_id is passed so the order joins that group. productId must
            // be non-null, and request code 1 is used.
            activity.showSpecificationsDialog { ctx, buyCount, limitCount ->
                activity.startActivityForResult(
                    OrderSubmitActivity.buildIntent(
                        ctx,
                        activity.productId!!,
                        activity.selectStockInfoBean?.attr_stock_id,
                        buyCount,
                        groupId = pintuanGroupInfo.group_id,
                        shareId = activity.shareId,
                        limitCount = limitCount
                    ), 1
                )
            }
        }
    }
}
