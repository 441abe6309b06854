/*
 * Formats Double values as text with two decimals: Brazilian grouping for display and currency,
 * and plain dot-decimal text for values read back by code. A null value prints as zero in all four
 * methods.
 */
package com.alsatix.salestool.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtil {

    private static final Locale BRASIL = new Locale("pt", "BR");

    // "R$ 1.234,56" (nulo vira zero)
    public static String numberToCurrencyString(Double n) {
        return "R$ " + numberToString(n);
    }

    // "1.234,56"
    public static String numberToString(Double n) {
        // For example, 1234.5 gives "1.234,50" and 0.5 gives "0,50".
        return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(BRASIL)).format(n != null ? n : 0.0);
    }

    // "1234.56", lido de volta com Double.parseDouble
    public static String numberToStringIntl(Double n) {
        return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(n != null ? n : 0.0);
    }

    // percentual com duas casas, sem o "%"
    public static String numberToStringIntPerc(Double n) {
        return numberToStringIntl(n);
    }
}
