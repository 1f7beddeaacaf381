/*
 * Attaches a back dispatcher owner to a view as a tag keyed by DispatcherTags.dispatcherTagId.
 */
package ir.torverex.irancelli.dialog;

import android.view.View;

public final class ViewTagsKt {
	public static final void setBackDispatcherOwner(View view, BackDispatcherOwner backDispatcherOwner) {
		view.setTag(DispatcherTags.dispatcherTagId, backDispatcherOwner);
	}
}
