/*
 * Stores a TagProvider on a View under TagKeys.TAG_KEY, after checking the view is not null. The
 * argument is named "<this>" when the check fails.
 */
package ir.torverex.irancelli.viewtag;

import android.view.View;

import ir.torverex.irancelli.kotlin.Intrinsics;

public final class ViewTagsKt {
    public static final void setTagged(View view, TagProvider provider) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(TagKeys.TAG_KEY, provider);
    }
}
