/*
 * Extends d with getTagInfo, which returns a c; ViewTagsKt attaches implementations to views.
 */
package ir.torverex.irancelli.viewtag;

import ir.torverex.irancelli.i1.d;
import ir.torverex.irancelli.viewtag.c;

public interface TagProvider extends d {
    c getTagInfo();
}
