package com.bribevan.androidapp_free;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats numbers for the screens in the style that the "format" preference picks: the device
 * locale, en-IN with lakh and crore grouping (12,34,567), or US grouping (1,234,567).
 */
public class NumberFormatter {

    private static final int DEFAULT_DECIMALS = 5;

    private final char groupingSeparator;
    private final char decimalSeparator;
    private final boolean indianGrouping;
    private final int decimals;

    public NumberFormatter() {
        this(Locale.getDefault(), DEFAULT_DECIMALS);
    }

    public NumberFormatter(Locale locale) {
        this(locale, DEFAULT_DECIMALS);
    }

    public NumberFormatter(int decimals) {
        this(Locale.getDefault(), decimals);
    }

    public NumberFormatter(Locale locale, int decimals) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
        this.groupingSeparator = symbols.getGroupingSeparator();
        this.decimalSeparator = symbols.getDecimalSeparator();
        // Indian grouping follows the locale's country alone, whatever its language.
        this.indianGrouping = "IN".equalsIgnoreCase(locale.getCountry());
        this.decimals = decimals;
    }

    /** Grouped, rounded to this formatter's decimals, trailing zeros dropped. */
    public String format(double value) {
        return format(value, decimals, false);
    }

    /** Grouped and rounded to exactly n decimals. */
    public String format(double value, int n) {
        return format(value, n, true);
    }

    public String formatInteger(long value) {
        return formatDigits(Long.toString(value));
    }

    /** Formats with the device locale's style, for screens that keep no formatter. */
    public static String formatNumber(double value) {
        return new NumberFormatter().format(value);
    }

    /**
     * Groups the integer part of a number typed as plain digits ("-1234.50"), keeping its
     * fraction as typed.
     */
    public String formatDigits(String digits) {
        String sign = "";
        if (digits.startsWith("-")) {
            sign = "-";
            digits = digits.substring(1);
        }
        int dot = digits.indexOf('.');
        String integerPart = dot < 0 ? digits : digits.substring(0, dot);
        // The fraction is kept digit for digit, with only the dot swapped for the locale's decimal
        // separator.
        String fraction = dot < 0 ? "" : decimalSeparator + digits.substring(dot + 1);
        return sign + group(integerPart) + fraction;
    }

    /** Turns text made by this formatter back into plain digits that Double.valueOf reads. */
    public String unformat(String formatted) {
        StringBuilder plain = new StringBuilder();
        for (char c : formatted.toCharArray()) {
            if (c == groupingSeparator) continue;
            plain.append(c == decimalSeparator ? '.' : c);
        }
        return plain.toString();
    }

    /** The first number in a text, as plain digits, or "" when it holds none. */
    public String extractNumber(String text) {
        // This takes the first match only, and accepts an optional sign, fraction and exponent.
        Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?([eE]-?\\d+)?").matcher(unformat(text));
        return m.find() ? m.group() : "";
    }

    private String format(double value, int n, boolean fixed) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            // NaN and infinities come back as Java's own text, "NaN" or "Infinity", ungrouped.
            return Double.toString(value);
        }
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.345 rounds
        // HALF_UP to 2.35 rather than following its binary expansion. A negative n is treated as
        // zero.
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(Math.max(n, 0), RoundingMode.HALF_UP);
        if (!fixed) {
            rounded = rounded.stripTrailingZeros();
            // stripTrailingZeros turns 1200.00 into a negative scale. Scale 0 puts it back to a
            // whole number.
            if (rounded.scale() < 0) rounded = rounded.setScale(0);
        }
        if (rounded.signum() == 0) rounded = rounded.abs();
        return formatDigits(rounded.toPlainString());
    }

    private String group(String integerPart) {
        StringBuilder out = new StringBuilder();
        int len = integerPart.length();
        for (int i = 0; i < len; i++) {
            int fromEnd = len - i;
            // Indian grouping puts a separator before the last three digits, then every two.
            // Western grouping puts one every three. For 1234567 the breaks come at 5 and 3 digits
            // from the end, giving 12,34,567, while every third gives 1,234,567.
            boolean separator = indianGrouping
                    ? fromEnd == 3 || (fromEnd > 3 && fromEnd % 2 == 1)
                    : fromEnd % 3 == 0;
            if (i > 0 && separator) {
                out.append(groupingSeparator);
            }
            out.append(integerPart.charAt(i));
        }
        return out.toString();
    }
}
