/*
 * Common formatting for business helpers: an amount as text at a currency's precision.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 业务基础助手类
 */
public class TmcBusinessBaseHelper {

    /**
     * Returns the amount as plain text with precision decimals, rounded half up; 1.005 at 2 gives
     * "1.01".
     *
     * @param value 金额
     * @param precision 精度
     */
    public static String formatDecimal(BigDecimal value, int precision) {
        return value.setScale(precision, RoundingMode.HALF_UP).toPlainString();
    }
}
