package menu

import android.view.MenuItem

/** appcompat's menu. */
typealias MenuItemImpl = androidx.appcompat.view.menu.MenuBuilder

/** Receives a navigation menu's mode changes and item selections. */
interface MenuPresenter {
    fun onMenuModeChange(menu: MenuItemImpl)
    fun onNavigationItemSelected(menu: MenuItemImpl?, item: MenuItem): Boolean
}
