/*
 * Char helpers used by the parsers: a radix check for 2 to 36, digit lookup in a radix, and a
 * broad whitespace test.
 */
package ir.torverex.irancelli.text;

import ir.torverex.irancelli.jb.IntRange;

class CharJvm {
    public static final int checkRadix(int radix) {
        IntRange intRange = new IntRange(2, 36);
        if (!intRange.k(radix)) {
            throw new IllegalArgumentException(
                    "radix " + radix + " was not in valid range " + intRange);
        }
        return radix;
    }

    public static final int digitOf(char c, int i) {
        // Character.digit returns -1 when c is not a digit in radix i, and callers treat that as
        // invalid input.
        return Character.digit((int) c, i);
    }

    public static final boolean isWhitespaceChar(char c) {
        // isSpaceChar also accepts Unicode space separators such as the no-break space, which
        // isWhitespace rejects.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
