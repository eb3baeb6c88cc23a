/*
 * Keeps a ViewModel's state in a MutableStateFlow, exposed read-only as stateRef. Edits go through
 * a StateEditor: update seeds an editor with the current value, passes it to function, then
 * commits it.
 */
package app.util4

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class StateHolder(value : Any?) : androidx.lifecycle.ViewModel() {
	val state = MutableStateFlow( value )
	val stateRef = state.asStateFlow()

	fun update( function : (StateEditor) -> Unit ) {

		val editor = StateEditor(this, stateRef.value)
		var target : MutableStateFlow<Any?>
		var current : Any?
		var latest : Any?
		// Brings the editor up to date with the current state
		do {
			target = editor.state
			current = target.value
			latest = editor.owner.state.value
		}
		while( current != latest && !target.compareAndSet( current, latest ) )

		editor.committed = false
		try {
			function( editor )
		}
		finally {
			editor.commit()
		}
	}

}
