/*
 * Formats numbers as strings with exactly two decimals, from text, a double or a nullable Double.
 */
package com.valvalio.mobile.b2bclient.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 对数字进行格式化
 *
 */
public class NumUtils {
    // 保留两位小数
    public static String formatFloatNumber(String i) {
        BigDecimal b = new BigDecimal(i);
        // Rounds half up, so 0.125 gives 0.13, while the double overloads give 0.12 because
        // DecimalFormat rounds half even. Text that is not a number throws NumberFormatException.
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static String formatFloatNumber(double i) {
        String numStr = "";
        if (i != 0) {
            // 0.5 gives "0.50". DecimalFormat rounds HALF_EVEN by default, and the separator
            // follows the locale.
            DecimalFormat df = new DecimalFormat("#######0.00");
            numStr = df.format(i);
        } else {
            numStr = "0.00";
        }
        return numStr;
    }

    public static String formatFloatNumber(Double i) {
        String numStr = "";
        // A null Double gives an empty string, not 0.00.
        if (i != null) {
            if (i != 0) {
                DecimalFormat df = new DecimalFormat("#######0.00");
                numStr = df.format(i.doubleValue());
            } else {
                numStr = "0.00";
            }
        }
        return numStr;
    }

}
