/*
 * Declares the callbacks a navigation menu forwards; the selection callback may receive a null
 * menu.
 */
package menu

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder

/** Receives a navigation menu's mode changes and item selections. */
interface MenuPresenter {
    fun onMenuModeChange(menu: MenuBuilder)
    fun onNavigationItemSelected(menu: MenuBuilder?, item: MenuItem): Boolean
}
