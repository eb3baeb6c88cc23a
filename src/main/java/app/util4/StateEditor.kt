/*
 * Holds a working copy of a StateHolder's value in its own MutableStateFlow, which commit writes
 * back to the owner.
 */
package app.util4

import kotlinx.coroutines.flow.MutableStateFlow

class StateEditor(
  val owner : StateHolder,
  value : Any?) {

  val state = MutableStateFlow( value )
  var committed = false

  fun commit() {
    // Publishes the edited value to the owner once
    if( !committed ) {
      val target = owner.state
      var current : Any?
      var edited : Any?
      do {
        current = target.value
        edited = state.value
      }
      // compareAndSet compares with equals, so the loop ends once the owner already holds an equal
      // value or the swap succeeds. A concurrent change to the owner is overwritten on the retry.
      while( current != edited && !target.compareAndSet( current, edited ) )
      committed = true
    }
  }
}
