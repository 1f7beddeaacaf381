/*
 * Gives each BaseMenuItem and BaseSubMenu one cached wrapper, so repeated wrapping of the same
 * object returns the same MenuItemWrapper or SubMenuWrapper instance. Any other item or sub menu
 * passes through unchanged. The caches are created on first use and can be cleared or trimmed by
 * group or item id.
 */
package ir.torverex.irancelli.menu2;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import ir.torverex.irancelli.menu.BaseMenuItem;
import ir.torverex.irancelli.menu.BaseSubMenu;
import ir.torverex.irancelli.collection.IndexedMap;

abstract class MenuWrapper{
	final Context context;
	private IndexedMap<BaseMenuItem, MenuItem> menuItemCache;
	private IndexedMap<BaseSubMenu, SubMenu> subMenuCache;

	MenuWrapper(Context context){
		this.context = context;
	}

	final MenuItem wrapMenuItem(MenuItem menuItem){
		if(menuItem instanceof BaseMenuItem){
			final BaseMenuItem baseMenuItem = (BaseMenuItem) menuItem;
			if(menuItemCache == null){
				menuItemCache = new IndexedMap<>();
			}
			// A hit reuses the existing wrapper; a miss creates one and stores it for later calls.
			MenuItem wrapper = menuItemCache.get(baseMenuItem);
			if(wrapper == null){
				wrapper = new ir.torverex.irancelli.menu2.MenuItemWrapper(context, baseMenuItem);
				menuItemCache.put(baseMenuItem, wrapper);
			}
			return wrapper;
		}
		return menuItem;
	}

	final SubMenu wrapSubMenu(SubMenu subMenu){
		if(subMenu instanceof BaseSubMenu){
			final BaseSubMenu baseSubMenu = (BaseSubMenu) subMenu;
			if(subMenuCache == null){
				subMenuCache = new IndexedMap<>();
			}
			SubMenu wrapper = subMenuCache.get(baseSubMenu);
			if(wrapper == null){
				wrapper = new SubMenuWrapper(context, baseSubMenu);
				subMenuCache.put(baseSubMenu, wrapper);
			}
			return wrapper;
		}
		return subMenu;
	}

	final void clearCaches(){
		if(menuItemCache != null){
			menuItemCache.clear();
		}
		if(subMenuCache != null){
			subMenuCache.clear();
		}
	}

	/**
	 * Removes every cached item wrapper in the group. The sub menu cache is left untouched.
	 */
	final void removeByGroup(int group){
		if(menuItemCache == null) return;
		for(int i = 0; i < menuItemCache.size(); i++){
			final MenuItem key = menuItemCache.keyAt(i);
			if(key.getGroupId() == group){
				menuItemCache.removeAt(i);
				// step back so the entry shifted into this index is checked too
				i--;
			}
		}
	}

	final void removeById(int id){
		if(menuItemCache == null) return;
		// Stops after the first match, so only one entry with that id is removed.
		for(int i = 0; i < menuItemCache.size(); i++){
			final MenuItem key = menuItemCache.keyAt(i);
			if(key.getItemId() == id){
				menuItemCache.removeAt(i);
				break;
			}
		}
	}
}
