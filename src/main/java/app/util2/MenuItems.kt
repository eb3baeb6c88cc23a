/*
 * Wraps a Menu so its items can be iterated; getItem looks an item up by id.
 */
package app.util2

import android.view.Menu
import android.view.MenuItem
import androidx.core.view.iterator

class MenuItems(private val menu: Menu) :Iterable<MenuItem> {

  override fun iterator(): Iterator<MenuItem> {
    return menu.iterator()
  }

  fun getItem(id: Int): MenuItem {
    return menu.findItem(id)
  }
}
