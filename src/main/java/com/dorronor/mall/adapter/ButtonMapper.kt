/*
 * Describes the order-row buttons as ordered maps from server key to ButtonConfigBean. The red and
 * grey helpers each pair a key with its text, text colour and background. The bargain map swaps
 * only the share entry, which keeps its place in the order. ButtonMapper holds a single lazily
 * built copy of the general map.
 */
package com.dorronor.mall.adapter

import com.dorronor.mall.model.ButtonConfigBean
import com.dorronor.waimai.R

/**
 * The buttons an order row can show, in the order they are laid out from left to right, keyed as
 * the server's "button" map: the main actions are red, the others grey.
 */
fun buttonConfig2(): Map<String, ButtonConfigBean> = linkedMapOf(
    grey("del", R.string.mall_删除订单),
    grey("cancel", R.string.mall_取消订单),
    grey("refund_rate", R.string.mall_退款进度),
    grey("refund", R.string.mall_申请退款),
    grey("show_comment", R.string.mall_查看评价),
    red("comment", R.string.mall_去评价),
    red("show_code", R.string.mall_查看券码),
    red("share", R.string.mall_邀请好友),
    red("confirm", R.string.mall_确认收货),
    red("tijiao_order", R.string.mall_提交订单),
    red("pay", R.string.mall_去付款)
)

/**
 * The same buttons for a bargain row, where sharing asks friends to cut the price.
 */
fun buttonConfigInit(): Map<String, ButtonConfigBean> = buttonConfig2() + red("share", R.string.mall_去砍价)

/**
 * Returns a Pair so the result drops straight into linkedMapOf or a map plus.
 */
private fun red(key: String, text: Int) =
    key to ButtonConfigBean(key, text, R.color.mall_color_F54343, R.drawable.mall_bg_order_button_red)

private fun grey(key: String, text: Int) =
    key to ButtonConfigBean(key, text, R.color.mall_color_666666, R.drawable.mall_bg_order_button_grey)

/**
 * Holds one copy of the order buttons for the whole app.
 */
class ButtonMapper private constructor() {
    val buttonConfig2 = buttonConfig2()

    companion object {
        private val mapper by lazy { ButtonMapper() }

        @JvmStatic
        fun getInstance() = mapper
    }
}
