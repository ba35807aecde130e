/*
 * A LitePal row whose public fields are its columns. Prices are kept as strings, and count is the
 * number of pieces.
 */
package com.dorronor.waimai.litepal;

import org.litepal.crud.DataSupport;

/**
 * One cart line: count pieces of a takeaway item (product_id, "productId:specId") with the
 * attributes in name (the cart name) for one ordering person.
 */
public class ShopCar extends DataSupport {
    public String shop_id, shop_name, product_id, productId, spec_id, name, attr_name, logo, price, pagePrice;
    public String person_id;
    public int count;
}
