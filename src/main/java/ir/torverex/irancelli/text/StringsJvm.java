/*
 * Prefix matching on strings, with optional case-insensitivity built on String.regionMatches.
 * startsWith applies the default-argument mask, and startsWithImpl then picks the plain or the
 * case-insensitive path.
 */
package ir.torverex.irancelli.text;

import ir.torverex.irancelli.gb.Intrinsics;

class StringsJvm extends StringNumbers {

    public static final boolean regionMatchesImpl(String str, int i, String str2, int i2, int i3, boolean ignoreCase) {
        Intrinsics.e(str, "<this>");
        Intrinsics.e(str2, "other");
        return !ignoreCase ? str.regionMatches(i, str2, i2, i3) : str.regionMatches(ignoreCase, i, str2, i2, i3);
    }

    public static final boolean startsWithImpl(String str, String str2, boolean ignoreCase) {
        Intrinsics.e(str, "<this>");
        Intrinsics.e(str2, "prefix");
        if (!ignoreCase) {
            return str.startsWith(str2);
        }
        // The whole prefix length is compared from offset 0 of both strings; regionMatches returns
        // false if the prefix is longer than str.
        return regionMatchesImpl(str, 0, str2, 0, str2.length(), ignoreCase);
    }

    public static boolean startsWith(String str, String str2, boolean z, int i, Object obj) {
        // Bit 2 of the mask means the ignore-case flag was not supplied, so z falls back to false
        // whatever value was passed.
        if ((i & 2) != 0) {
            z = false;
        }
        return startsWithImpl(str, str2, z);
    }
}
