/*
 * One class serves as product, spec variant and category header, and which fields are set tells
 * them apart. Most values stay the strings the server sends. It is Serializable, so a Goods with
 * its entity and category node can be stored or passed as one graph.
 */
package com.dorronor.waimai.model;

import com.dorronor.common.model.Data_WaiMai_ShopDetail;

import java.io.Serializable;

/**
 * A takeaway item as the shop screens and the cart handle it. A spec of a multi-spec item is a
 * Goods of its own whose product_id is "productId:specId"; a category header row carries only
 * cateNodeInfo.
 */
public class Goods implements Serializable {
    public String title, logo, name, unit, price, product_id, productId, is_spec, is_must, pagePrice;
    public String shop_id, spec_id, specName, shop_name, is_discount, oldprice, diffprice, typeId;
    public String cate_id, cat_id, is_half, start_selling, halflabel, chucan_time_label;
    public int sale_sku;
    /** The cart position this item was built for; -1 when it is not in a cart list. */
    public int position = -1;
    public Data_WaiMai_ShopDetail.DetailEntity productsEntity;
    public CateNodeInfo cateNodeInfo;

    public Goods() {
    }

    /**
     * Leaves every other field null and takes position from the caller, so the item keeps the cart
     * slot it was built for.
     */
    public Goods(Data_WaiMai_ShopDetail.DetailEntity productsEntity, String productId, String title, int position) {
        this.productsEntity = productsEntity;
        this.productId = productId;
        this.title = title;
        this.position = position;
    }

    public String getCate_id() {
        return cate_id;
    }

    public String getCat_id() {
        return cat_id;
    }
}
