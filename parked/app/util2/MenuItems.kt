package app.util2

import android.view.Menu
import android.view.MenuItem
import app.iterators.ObjectArrayIterator

/**
 * Iterates the wrapped menu's items; single items are looked up by id.
 */
class MenuItems(private val menu: Menu) :Iterable<MenuItem> {

  override fun iterator(): Iterator<MenuItem> {
    return ObjectArrayIterator(this, 2)
  }

  fun getItem(id: Int): MenuItem {
    return menu.findItem(id)
  }
}
