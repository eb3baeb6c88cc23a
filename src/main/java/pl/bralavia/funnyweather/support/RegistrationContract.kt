/*
 * Activity result contract that starts RegistrationActivity with a Request under one extra key and
 * reads a Request back from the same key in the result.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.compat.getParcelableExtraCompat

internal class RegistrationContract : ActivityResultContract<RegistrationActivity.Request, RegistrationResult>() {
    override fun parseResult(resultCode: Int, intent: Intent?): RegistrationResult {
        // A missing result intent gives a null request, and an intent without the key can also
        // give null. resultCode passes through unchanged in both cases.
        return if (intent == null)
            RegistrationResult(null, resultCode)
        else
            RegistrationResult(
                intent.getParcelableExtraCompat(
                    "pl.example.funnyweather.extra.RegistrationActivity.REQUEST",
                    RegistrationActivity.Request::class.java
                ),
                resultCode
            )
    }

    override fun createIntent(context: Context, input: RegistrationActivity.Request): Intent {
        return Intent(context, RegistrationActivity::class.java)
            .putExtra("pl.example.funnyweather.extra.RegistrationActivity.REQUEST", input)
    }

}
