/*
 * Compares two chars exactly, or, when noCase is set, by their case-folded forms.
 */
package ir.torverex.irancelli.text;

class CharEquality extends CharJvm {
    public static final boolean charEquals(char toB, char toU, boolean noCase) {
        if (toB == toU) {
            return true;
        }
        if (!noCase) {
            return false;
        }
        char upperToB = Character.toUpperCase(toB);
        char upperToU = Character.toUpperCase(toU);
        // Lower-casing the upper-cased forms also matches letters whose upper-case forms differ
        // but share a lower-case form.
        return upperToB == upperToU || Character.toLowerCase(upperToB) == Character.toLowerCase(upperToU);
    }
}
