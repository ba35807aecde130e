/*
 * Lets a red packet be listed wherever a CouponsInterface is taken, beside coupons, with
 * hongbao_id as its unique id and title as its title.
 */
package com.dorronor.mall.model;

import android.content.Context;
import com.dorronor.mall.adapter.CouponsInterface;
import com.dorronor.waimai.R;

/**
 * A red packet the order may use.
 */
public class HongbaoBean implements CouponsInterface {
    public String hongbao_id, title, amount, min_amount, ltime;
    @Override
    public String getUniqueId() {
        return hongbao_id;
    }
    
    @Override
    public String getTitle() {
        return title;
    }
    
    @Override
    public String getDescription(Context context) {
        // min_amount goes in as the first format argument and amount as the second.
        return context.getString(R.string.mall_coupons_desc_format, min_amount, amount);
    }
}
