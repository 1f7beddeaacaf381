/*
 * Formats amounts with US-style comma grouping, adds a service charge to typed costs, and pulls
 * the first regex group out of text; formatNumber and formatLong share one DecimalFormat built on
 * first use.
 */
package ir.torverex.irancelli.config;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberFormatter {


    public static String formatChargeCost(String inputCost, float serviceChargeRate, boolean addCurrencyTag) {
        // Non-digits are stripped first, so "12,000" becomes "12000"; three digits or fewer show
        // as "...".
        inputCost = inputCost.replaceAll("[^0-9]", "");
        if (inputCost.length() > 3) {
            int chargeCost;
            try {
                // Digit strings beyond int range, such as eleven digits, fail here and give an
                // empty string.
                chargeCost = Integer.parseInt(inputCost);
            } catch (Exception e) {
                Logger.logError("StringUtils", e, "there is some problem in parsing charge cost to int value.");
                return "";
            }
            // With rate 0.09, 12000 becomes 12000 + 1080 = 13080, shown as "13,080"; the "#,###"
            // pattern keeps no fraction digits.
            double amount = chargeCost + (serviceChargeRate * (double) chargeCost);
            return formatNumber(amount) + (addCurrencyTag?" " + "ریال" : "");
        }
        return "...";
    }

    private static DecimalFormat decimalFormat;

    /**
     * Matches given input with given patten meanwhile following findFirst logic and extracts ONLY first group.
     * @param pattern Target pattern.
     * @param input Input text to match with given pattern.
     * @return String value of the first group of matched result; or null.
     */
    public static String firstMatch(String pattern, String input) {
        // The pattern must define at least one capturing group, or group(1) throws; it is compiled
        // anew on each call.
        Matcher m = Pattern.compile(pattern)
                .matcher(input);
        if (m.find())
            return m.group(1);
        return null;
    }

    private static DecimalFormat getDecimalFormat() {
        if (decimalFormat == null) {
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            if (nf instanceof DecimalFormat) {
                decimalFormat = (DecimalFormat) nf;
                decimalFormat.applyPattern("#,###");
            } else {
                decimalFormat = new DecimalFormat("#,###");
            }
        }
        return decimalFormat;
    }

    public static String formatNumber(double num) {
        return getDecimalFormat().format(num);
    }

    public static String formatLong(long num) {
        return getDecimalFormat().format(num);
    }

    public static String formatWithCommas(String number) {
        // Throws NumberFormatException for non-digit or out-of-int-range input; "1234567" gives
        // "1,234,567".
        return String.format(Locale.ENGLISH, "%,d", Integer.parseInt(number));
    }
}
