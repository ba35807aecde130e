package com.dorronor.mall.activity

/**
 * The group-buy goods page whose coupons-and-spec callback opens the order.
 */
internal class PintuanCouponsAndSpecOuter(val activity: PintuanGoodsDetailsActivity)
