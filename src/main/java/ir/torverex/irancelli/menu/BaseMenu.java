/*
 * Extends android.view.Menu without adding members, giving this package its own menu type.
 */
package ir.torverex.irancelli.menu;

import android.view.Menu;

public interface BaseMenu extends Menu {
}
