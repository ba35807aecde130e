/*
 * Serializable, but products holds the common DetailEntity type. The object therefore serializes
 * only if that class is Serializable as well.
 */
package com.dorronor.waimai.model;

import com.dorronor.common.model.Data_WaiMai_ShopDetail;

import java.io.Serializable;
import java.util.List;

/**
 * A sub-category of a market shop with its products, as client/waimai/shop/loadproduct gives it.
 */
public class MarketProductsInfoBean implements Serializable {
    public String cate_id, parent_id, title, shop_id;
    public List<Data_WaiMai_ShopDetail.DetailEntity> products;
}
