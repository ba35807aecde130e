/*
 * order_function names the action, and one flat ParamsBean holds its parameters as strings,
 * whichever action it is.
 */
package com.dorronor.mall.web.pojo;

/**
 * Order action a page asks for.
 */
public class NativOrderMethodBean {
    public String order_function;
    public ParamsBean params;
    public static class ParamsBean {
        public String order_id, product_id, stock_id, number, solebuy, from, log_id, shop_title, stock_name, pick_end_time, pick_code, order_status, order_end_time, order_create_time, order_amount;
    }
}
