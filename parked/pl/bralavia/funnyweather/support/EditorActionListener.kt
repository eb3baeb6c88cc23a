package pl.bralavia.funnyweather.support

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.compat.ContextServices
import checks.Checks as CastFailure
import lifecycle.LifecycleScopes
import app.work.CoroutineLauncher
import kotlin.coroutines.CoroutineContext

/**
 * kode decides the type of easy: 0 means ColorPickerDialog, anything else RegistrationActivity; a
 * mismatch throws ClassCastException.
 */
public final class EditorActionListener(
    private val easy: Any,
    private val kode: Int,
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        when (kode) {
            0 -> {
                val sub0 = easy as ColorPickerDialog
                // Applies the hex on action ids 3 or 6, or on an Enter key-down, so the key-up
                // does not apply it twice.
                if (actionId == 3 || actionId == 6 || keyEvent?.let {
                        it.action == KeyEvent.ACTION_DOWN &&
                                it.keyCode == KeyEvent.KEYCODE_ENTER } == true) {
                    sub0.setColorFromHex(v.text.toString())
                    val activity: Activity = sub0.getActivity()
                    val systemService: Any? = ContextServices.getSystemService(
                        activity,
                        InputMethodManager::class.java
                    )
                    // A missing input method service is reported first, then an exception is
                    // thrown.
                    if (systemService == null) {
                        CastFailure.reportMissingService(activity, InputMethodManager::class.java)
                        throw NullPointerException()
                    }
                    val inputMethod: InputMethodManager = systemService as InputMethodManager
                    var view: View = sub0.hexCode
                    // The keyboard is hidden using the window token of hexCode.
                    inputMethod.hideSoftInputFromWindow(view.getWindowToken(), 0)
                    return true
                }
                return false
            }
            else -> {
                val sub1 = easy as RegistrationActivity
                // Only action ids 0 or 21 launch registration in the activity's lifecycle scope
                // and consume the event.
                return if (actionId == 0 || actionId == 21) {
                    CoroutineLauncher.launch(
                        LifecycleScopes.of(sub1),
                        null as CoroutineContext?,
                        RegistrationLambda(sub1, null),
                        3
                    )
                    true
                } else {
                    false
                }
            }
        }
    }
}
