package com.dorronor.common.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Money text: the yuan sign, then the amount. getInstance() drops trailing zeros ("¥12.5"),
 * getPriceFormat() keeps two decimals ("¥12.50").
 */
public class NumberFormatUtils {

    public static NumberFormat getInstance() {
        return new DecimalFormat("¥0.##");
    }

    public static NumberFormat getPriceFormat() {
        return new DecimalFormat("¥0.00");
    }
}
