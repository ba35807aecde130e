/*
 * Adapts a coupon response row to CouponsInterface. coupon_id serves as the unique id. The
 * description fills mall_coupons_desc_format with order_amount first and coupon_amount second.
 */
package com.dorronor.mall.model;

import android.content.Context;
import com.dorronor.mall.adapter.CouponsInterface;
import com.dorronor.waimai.R;

/**
 * A coupon the order may use.
 */
public class CouponsBean implements CouponsInterface {
    public String coupon_id, title, coupon_amount, order_amount, ltime;
    @Override
    public String getUniqueId() {
        return coupon_id;
    }
    
    @Override
    public String getTitle() {
        return title;
    }
    
    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.mall_coupons_desc_format, order_amount, coupon_amount);
    }
}
