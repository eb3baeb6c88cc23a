/*
 * Hands back the drawer item it receives, unchanged, as a reusable function object.
 */
package app.adapter.hooks

import com.mikepenz.materialdrawer.model.AbstractDrawerItem

object ItemIdentityFunction : (AbstractDrawerItem<*, *>) -> AbstractDrawerItem<*, *> {
    override fun invoke(item: AbstractDrawerItem<*, *>): AbstractDrawerItem<*, *> {
        return item
    }
}
