/*
 * Holds the view tag key under which a back dispatcher owner is stored.
 */
package ir.torverex.irancelli.dialog;

public final class DispatcherTags {
	public static final int dispatcherTagId = 2131297282;
}
