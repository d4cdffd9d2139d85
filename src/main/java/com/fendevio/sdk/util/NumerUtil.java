package com.fendevio.sdk.util;

import java.math.BigDecimal;

public class NumerUtil {

    /** a - b without binary rounding errors, for example 0.3 - 0.1 = 0.2. */
    public static double subDouble(double a, double b) {
        // Double.toString keeps 0.1 as "0.1"; NaN or infinity throws NumberFormatException.
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
    }
}
