/*
 * Parses a string into a Long in a given radix and returns null instead of throwing on empty text,
 * a lone sign, any non-digit character, or overflow. The decimal method checks its argument and
 * then calls the radix method with 10. An invalid radix still throws, from checkRadix.
 */
package ir.torverex.irancelli.text;

import ir.torverex.irancelli.gb.Intrinsics;

class StringNumbers extends ChainLevelSix {
    public static Long toLongOrNullDecimal(String str) {
        Intrinsics.e(str, "<this>");
        return toLongOrNullRadix(str, 10);
    }

    public static final Long toLongOrNullRadix(String str, int i) {
        Intrinsics.e(str, "<this>");
        CharJvm.checkRadix(i);
        int length = str.length();
        if (length == 0) {
            return null;
        }
        int index = 0;
        char charAt = str.charAt(0);
        int f = Intrinsics.f(charAt, 48);
        // limit is the most negative value the accumulator may reach: -Long.MAX_VALUE for a
        // positive result, and Long.MIN_VALUE once a minus sign is seen.
        long limit = -9223372036854775807L;
        boolean isNegative;
        if (f < 0) {
            if (length == 1) {
                return null;
            }
            if (charAt == '-') {
                limit = Long.MIN_VALUE;
                index = 1;
                isNegative = true;
            } else if (charAt != '+') {
                return null;
            } else {
                index = 1;
                isNegative = false;
            }
        } else {
            isNegative = false;
        }
        // The value is accumulated as a negative number so that Long.MIN_VALUE fits
        long result = 0L;
        long limitBeforeMul = -256204778801521550L;
        for (; index < length; index++) {
            int digit = CharJvm.digitOf(str.charAt(index), i);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                // limit / i is the smallest accumulator value that can still be multiplied by the
                // radix without going past limit. It is computed at most once; a second pass
                // through this branch returns null.
                limitBeforeMul = limit / i;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            long shifted = result * i;
            long digitValue = digit;
            // Comparing against limit + digit avoids the overflow that subtracting the digit from
            // shifted could cause.
            if (shifted < limit + digitValue) {
                return null;
            }
            result = shifted - digitValue;
        }
        // Example: for "-12" the result goes 0, -1, -12 and is returned as is; for "12" the same
        // -12 is negated to 12.
        return isNegative ? Long.valueOf(result) : Long.valueOf(-result);
    }
}
