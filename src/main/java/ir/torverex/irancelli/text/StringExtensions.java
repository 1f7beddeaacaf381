/*
 * Public entry point that forwards each call to static helpers in StringNumbers, StringsJvm and
 * StringsCore and adds no logic of its own. The trailing int and Object parameters are passed
 * through unchanged. In StringsJvm.startsWith the int is a bit mask, and bit 2 resets the
 * ignore-case flag to false.
 */
package ir.torverex.irancelli.text;

public final class StringExtensions extends StringsBaseChain {
    public static Long toLongOrNull(String str) {
        // Parses in base 10 and returns null rather than throwing on empty, sign-only, non-digit
        // or out-of-range text.
        return StringNumbers.toLongOrNullDecimal(str);
    }

    public static boolean startsWith(String str, String str2, boolean z, int i, Object obj) {
        return StringsJvm.startsWith(str, str2, z, i, obj);
    }

    public static int indexOf(CharSequence charSequence, char c, int i, boolean z, int i2, Object obj) {
        return StringsCore.indexOf(charSequence, c, i, z, i2, obj);
    }

    public static String replaceAfter(String str, String str2, String str3, int i, Object obj) {
        return StringsCore.replaceAfter(str, str2, str3, i, obj);
    }

    public static String replaceBeforeChar(String str, char c, String str2, int i, Object obj) {
        return StringsCore.replaceBeforeChar(str, c, str2, i, obj);
    }

    public static String replaceAfterChar(String str, char c, String str2, int i, Object obj) {
        return StringsCore.replaceAfterChar(str, c, str2, i, obj);
    }

    public static String replaceBefore(String str, String str2, String str3, int i, Object obj) {
        return StringsCore.replaceBefore(str, str2, str3, i, obj);
    }

    public static CharSequence trim(CharSequence charSequence) {
        return StringsCore.trim(charSequence);
    }
}
