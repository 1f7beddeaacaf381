/*
 * Holds the integer key under which ViewTagsKt stores a TagProvider among a view's keyed tags.
 */
package ir.torverex.irancelli.viewtag;

public final class TagKeys {
    public static final int TAG_KEY = 2131297283;
}
