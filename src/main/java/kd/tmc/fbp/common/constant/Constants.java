/*
 * Shared decimal constants for amount and ratio arithmetic.
 */
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

public class Constants {

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    // Ratios are kept as percentages and divided by this.
    public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);
}
