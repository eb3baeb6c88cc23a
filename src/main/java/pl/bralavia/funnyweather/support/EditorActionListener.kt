/*
 * Handles editor actions on a text field. For the two accepted action ids it launches
 * RegistrationLambda in the registration activity's lifecycle scope and reports the action as
 * consumed. For any other id it returns false, so the default handling still runs.
 */
package pl.bralavia.funnyweather.support

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.compat.ContextServices
import lifecycle.LifecycleScopes
import app.work.CoroutineLauncher
import kotlin.coroutines.CoroutineContext

/**
 * easy must be a RegistrationActivity (any kode); the ColorPickerDialog role is HexCodeActionListener.
 */
public final class EditorActionListener(
    private val easy: Any,
    private val kode: Int,
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // This when has only an else branch, so every kode value takes the registration path.
        when (kode) {
            // Kind 0 (the hex code field of ColorPickerDialog) is HexCodeActionListener.
            else -> {
                // The cast requires easy to be a RegistrationActivity; any other object throws
                // ClassCastException here.
                val sub1 = easy as RegistrationActivity
                return if (actionId == 0 || actionId == 21) {
                    CoroutineLauncher.launch(
                        LifecycleScopes.of(sub1),
                        null as CoroutineContext?,
                        RegistrationLambda(sub1)
                    )
                    // The action is consumed right away; the registration work runs later in the
                    // launched coroutine.
                    true
                } else {
                    false
                }
            }
        }
    }
}
