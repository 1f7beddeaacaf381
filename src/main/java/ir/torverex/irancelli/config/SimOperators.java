/*
 * Classifies Iranian phone numbers by prefix and checks them for a chosen operator. getOperator
 * tests the prefix tables in a fixed order (Irancell, TD-LTE, Hamrah Aval, Rightel, then landline
 * area codes) and returns the first hit or null; getOperatorLogo maps that result to a drawable.
 * validateForOperator returns null for a valid number and otherwise a Persian error message,
 * checking presence first, then the 11-digit form, then the operator's prefixes.
 */
package ir.torverex.irancelli.config;

import ir.torverex.irancelli.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimOperators {

    private final static String[] irancellPrefixes = {"0930", "0933", "0935", "0936", "0937", "0938", "0939", "090"};
    private final static String[] hamrahAvalPrefixes = {"091", "0990", "0991", "0992", "0993", "0994", "0995", "0996", "0997"};
    private final static String[] rightelPrefixes = {"0920", "0921", "0922", "0923", "0924", "0925"};
    /**
     * This table and otherPrefixes go only into allPrefixes; getOperator checks neither, so
     * numbers such as 0998... or 0931... give null and the no-SIM icon.
     */
    private final static String[] miscPrefixes = {"0998"};

    private final static String[] otherPrefixes = {"0931", "0932", "0934", "0999"};

    private final static String[] iranMobileGeneralPrefixes = {"090", "091", "092", "093", "099"};

    private final static String[] tdLtePrefixes = {"0941"};

    private final static String[] mokhaberatPrefixes = {"021", "026", "025", "086", "024", "023", "081",
            "028", "031", "044", "011", "074", "083", "051", "045", "017", "041", "054", "087", "071",
            "066", "034", "056", "013", "077", "076", "061", "038", "058", "035", "084"};

    /**
     * Union of the Irancell, Hamrah Aval, Rightel, misc and other tables, used by the default
     * validation case; TD-LTE, landline and general prefixes are not in it.
     */
    private final static String[] allPrefixes;

    static {

        List<String> prefixes = new ArrayList<>(50);
        prefixes.addAll(Arrays.asList(irancellPrefixes));
        prefixes.addAll(Arrays.asList(hamrahAvalPrefixes));
        prefixes.addAll(Arrays.asList(rightelPrefixes));
        prefixes.addAll(Arrays.asList(miscPrefixes));

        prefixes.addAll(Arrays.asList(otherPrefixes));

        allPrefixes = prefixes.toArray(new String[] { });
    }

    /**
     * Takes full phone number and retrieve the Mobile SIM operator (like Irancell or Hamrah Aval ..).
     * @param number Phone number (mobile prefix) to  determine operator for it.
     * @return Operator Enum Type.
     */
    public static Operator getOperator(String number) {
        // Null or shorter input gives null; e.g. "09351234567" matches "0935" and yields IRANCELL,
        // while "02112345678" reaches the landline table as MOKHABERAT.
        if (number != null && number.length() >= 3) {
            for (String prefix : irancellPrefixes) {
                if (number.startsWith(prefix))
                    return Operator.IRANCELL;
            }

            for (String prefix : tdLtePrefixes) {
                if (number.startsWith(prefix))
                    return Operator.IRANCELLTDLTE;
            }

            for (String prefix : hamrahAvalPrefixes) {
                if (number.startsWith(prefix))
                    return Operator.HAMRAHAVAL;
            }

            for (String prefix : rightelPrefixes) {
                if (number.startsWith(prefix))
                    return Operator.RIGHTEL;
            }
            for (String prefix : mokhaberatPrefixes) {
                if (number.startsWith(prefix))
                    return Operator.MOKHABERAT;
            }
        }
        return null;
    }
    /**
     * Retrieves the operator as the `Operator` enum value and returns the operator as Image.
     * @param phoneNumber Mobile phone number to determine its operator.
     * @return Resource ID of operator image.
     */
    public static int getOperatorLogo(String phoneNumber) {
        Operator op = getOperator(phoneNumber);
        if (op == null)
            return R.drawable.ic_no_sim_30dp;
        switch (op) {
            case IRANCELL:
                return R.drawable.logo_irancell_30dp;
            case HAMRAHAVAL:
                return R.drawable.logo_hamrahe_aval_30dp;
            case RIGHTEL:
                return R.drawable.logo_rightel_30dp;
            case IRANCELLTDLTE:
                return R.drawable.logo_td_lte_irancell_30dp;
            case MOKHABERAT:
                return R.drawable.logo_mokhaberat_30dp;
            default:
                return R.drawable.ic_no_sim_30dp;
        }
    }

    /**
     * Returns null when the number starts with any listed prefix; operatorStr, when given, names
     * the operator in the message.
     */
    private static String validatePrefix(String[] prefixes, String number, String operatorStr) {
        for (String p : prefixes) {
            if (number.startsWith(p))
                return null;
        }
        if (operatorStr != null)
            return "شماره وارد شده باید " + operatorStr + " باشد.";
        else
            return "شماره وارد شده صحیح نیست.";
    }

    /**
     * Trims, then replaces a +98 or 0098 country code with 0: "+989121234567" and "00989121234567"
     * both give "09121234567"; other input comes back trimmed but otherwise unchanged.
     */
    public static String toLocalFormat(String number) {
        number = number.trim();
        if (number.startsWith("+98"))
            return "0" + number.substring(3);
        else if (number.startsWith("0098"))
            return "0" + number.substring(4);
        else
            return number;
    }

    public static String digitsOnly(String s) {
        // Also drops signs, spaces and non-ASCII digits: "0912-123 4567" gives "09121234567".
        return s.replaceAll("[^0-9]", "");
    }

    private static String validateNumber(String[] prefixes, String number, String operator, String numberName) {
        // Null and empty input both get the "please enter" message; the length and format message
        // comes before the prefix check.
        if (number != null && number.length() != 0) {
            if (!isValidMobileNumber(number))
                return "شماره " + numberName + " وارد شده بایستی ۱۱ رقمی و با صفر شروع شود.";
            else
                return validatePrefix(prefixes, number, operator);
        }
        return "لطفا شماره " + numberName + " را وارد نمایید.";
    }

    public static String validateForOperator(String number, Operator op) {
        // op must not be null, since switching on a null enum throws NullPointerException;
        // MOKHABERAT and IRAN_MOBILE fall to the default case and are checked against allPrefixes.
        switch (op) {
            case IRANCELL:
                return validateNumber(irancellPrefixes, number, "ایرانسلی", "موبایل");
            case HAMRAHAVAL:
                return validateNumber(hamrahAvalPrefixes, number, "همراه اولی", "موبایل");
            case RIGHTEL:
                return validateNumber(rightelPrefixes, number, "رایتلی", "موبایل");
            case IRANCELLTDLTE:
                return validateNumber(tdLtePrefixes, number, "TD-LTE", "TD-LTE");
            case IRAN_MOBILE_GENERAL:
                return validateNumber(iranMobileGeneralPrefixes, number, null, "موبایل");
            default:
                return validateNumber(allPrefixes, number, null, "موبایل");
        }
    }



    /**
     * Same drawable that getOperatorLogo returns for unknown numbers.
     */
    public static int getNoSimIcon() {
        return R.drawable.ic_no_sim_30dp;
    }

    public static boolean isValidMobileNumber(String number) {
        // Requires exactly 11 ASCII digits starting with 0, so "09121234567" passes, while "+98"
        // forms fail until passed through toLocalFormat.
        return (number != null && number.length() == 11 && number.matches("0[0-9]{10}$"));
    }

    /**
     * Phone Operator enum type
     */
    public enum Operator {
        /**
         * Landline numbers, matched by area-code prefixes such as 021.
         */
        MOKHABERAT,

        IRANCELLTDLTE, // TD-LTE
        IRANCELL, HAMRAHAVAL, RIGHTEL,

        /**
         * No prefix table or getOperator branch exists for this value.
         */
        IRAN_MOBILE,
        IRAN_MOBILE_GENERAL /* ایران موبایل عمومی که شرایط خاصی نداره شامل ۰۹۰, ۰۹۱, ۰۹۲, ۰۹۳ و ۰۹۹ رو شامل میشه */ ;

    }

}
