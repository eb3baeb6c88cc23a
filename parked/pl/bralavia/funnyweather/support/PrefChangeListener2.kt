/*
 * Handles shared-preference changes in one of two ways, chosen by kind. Kind 0 restarts purchase
 * handling on the application scope after a purchase key changes. Any other kind refreshes a
 * two-state preference.
 */
package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import prefs.PurchasePref
import prefs.PurchaseTokenPref

public class PrefChangeListener2(private val target: Any, private val kind: Int) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        when (kind) {
            0 -> {
                val app = target as LApplication
                if (!(key == PurchasePref.key || key == PurchaseTokenPref.key)) {
                    return
                }
                val task = PurchaseResult(null, app)
                T5.o_2.n(app.scope, null, task, 3)
            }
            else -> {
                val pref = target as LTwoStatePreference
                // Notifies only when the stored boolean differs from the checked state shown, so
                // changes already on screen are skipped.
                if (key == pref.key && pref.isChecked() != preferences.getBoolean(key, pref.defaultValue)) {
                    pref.notifyChangedAsync()
                }
            }
        }
    }
}
