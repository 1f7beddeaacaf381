/*
 * Lifecycle owner that also exposes an OnBackPressedDispatcher.
 */
package ir.torverex.irancelli.dialog;

import androidx.activity.OnBackPressedDispatcher;

import androidx.lifecycle.LifecycleOwner;

public interface BackDispatcherOwner extends LifecycleOwner {
	OnBackPressedDispatcher getOnBackPressedDispatcher();
}
