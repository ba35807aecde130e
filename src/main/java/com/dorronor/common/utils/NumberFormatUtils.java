package com.dorronor.common.utils;

import java.text.DecimalFormat;

/**
 * Money text: the yuan sign, then the amount. getInstance() drops trailing zeros ("¥12.5"),
 * getPriceFormat() keeps two decimals ("¥12.50").
 */
public class NumberFormatUtils {

    private static final NumberFormatUtils INSTANCE = new NumberFormatUtils("0.##");
    private static final NumberFormatUtils PRICE_FORMAT = new NumberFormatUtils("0.00");

    private final String pattern;

    private NumberFormatUtils(String pattern) {
        this.pattern = pattern;
    }

    public static NumberFormatUtils getInstance() {
        return INSTANCE;
    }

    public static NumberFormatUtils getPriceFormat() {
        return PRICE_FORMAT;
    }

    public String format(double value) {
        return "¥" + new DecimalFormat(pattern).format(value);
    }
}
