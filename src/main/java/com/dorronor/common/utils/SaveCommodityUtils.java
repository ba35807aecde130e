package com.dorronor.common.utils;

import com.dorronor.waimai.litepal.ShopCarOperator;
import com.dorronor.waimai.model.Goods;

/**
 * The takeaway cart as the order and item screens use it; it is kept by {@link ShopCarOperator}.
 * A line is one item (product_id, "productId:specId") with one choice of attributes (cartName)
 * for one ordering person (personId).
 */
public class SaveCommodityUtils {

    public static boolean addCommodity(Goods goods, String attrName, String cartName, String personId) {
        return ShopCarOperator.getInstance().addCommodity(goods, attrName, cartName, personId);
    }

    public static boolean minusCommodity(Goods goods, String cartName, String personId) {
        return ShopCarOperator.getInstance().minusCommodity(goods, cartName, personId);
    }

    public static int getCommodityCount(String productId, String cartName, String personId) {
        return ShopCarOperator.getInstance().getCommodityCount(productId, cartName, personId);
    }

    public static int getGoodsNum(String shopId, String productId) {
        return ShopCarOperator.getInstance().getGoodsNum(shopId, productId);
    }

    public static int getShopCartCommCount(String shopId) {
        return ShopCarOperator.getInstance().getShopCartCommCount(shopId);
    }

    public static void clearShopCart(String shopId) {
        ShopCarOperator.getInstance().clearShopCart(shopId);
    }
}
