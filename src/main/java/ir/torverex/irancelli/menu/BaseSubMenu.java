/*
 * Joins BaseMenu and android.view.SubMenu into one type and adds no members of its own.
 */
package ir.torverex.irancelli.menu;

import android.view.SubMenu;

public interface BaseSubMenu extends BaseMenu, SubMenu {
}
