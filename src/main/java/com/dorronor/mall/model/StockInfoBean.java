/*
 * Prices, stock and photo are kept as strings for each stock.
 */
package com.dorronor.mall.model;

/**
 * One stock of a goods: stock_name joins the chosen value ids with "_".
 */
public class StockInfoBean {
    public String attr_stock_id, stock_name, stock_real_name, stock, price, huodong_price, photo;
}
