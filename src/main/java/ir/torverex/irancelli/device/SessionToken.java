/*
 * Produces a token from a random UUID string and stores it in AppSettings, generating one only
 * when none is stored. buildToken turns the 36 characters into numbers, adjusts every non-hyphen
 * digit by one of two rules, and converts back to the same hex-and-hyphen layout.
 */
package ir.torverex.irancelli.device;

import ir.torverex.irancelli.core.AppSettings;

import java.util.UUID;

public class SessionToken {

    private static final int[] maskPositions = {0, 7, 9, 12, 14, 17, 19, 22, 24, 35};
    private static final int[][] hexRanges = {{1, 6}, {10, 11}, {15, 16}, {20, 21}, {25, 34}};

    private static int[] hexToDigits(String hex) {
        char[] c = hex.toLowerCase().toCharArray();
        int[] l = new int[c.length];

        for (int i = 0; i < c.length; i++) {
            // Maps '0'-'9' to 0-9 and 'a'-'f' to 10-15, e.g. 'c' gives 99-48=51, then 51-48+9=12.
            // A hyphen becomes -3, which digitsToString turns back into a hyphen.
            l[i] = c[i] - 48;
            if (l[i] >= 10) {
                l[i] = (l[i] - 48) + 9;
            }
        }
        return l;
    }

    // Derives the token from a random UUID by clearing fixed bits of selected hex digits.
    private static String buildToken() {
        int[] digits = hexToDigits(UUID.randomUUID().toString());

        // Clearing bit 0 makes digits even, e.g. 'b' (11) becomes 'a' (10). In the ranges, 1, 4,
        // 7, 10 and 13 drop by one, e.g. 'd' becomes 'c'. Together, the two rules cover every
        // position except the hyphens at 8, 13, 18 and 23.
        for (int pos : maskPositions) {
            digits[pos] &= 14;
        }

        for (int[] range : hexRanges) {
            for (int i = range[0]; i <= range[1]; i++) {
                if (digits[i] % 3 == 1) digits[i]--;
            }
        }

        return digitsToString(digits);
    }

    public static String getToken() {
        if (AppSettings.getGtoken() == null) {
            String str = buildToken();
            AppSettings.setGtoken(str);
        }

        return AppSettings.getGtoken();
    }

    private static String digitsToString(int[] digits) {
        char[] out = new char[digits.length];

        for (int i = 0; i < digits.length; i++) {
            if (digits[i] >= 10) {
                out[i] = (char) (87 + digits[i]);
            } else {
                out[i] = (char) (48 + digits[i]);
            }
        }

        return new String(out);
    }
}
