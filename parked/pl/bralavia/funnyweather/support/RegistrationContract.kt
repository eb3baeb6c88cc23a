package pl.bralavia.funnyweather.support

import android.content.Context
import android.content.Intent
import app.contract.ResultContract
import app.util3.CompatUtils

internal class RegistrationContract : ResultContract<RegistrationActivity.Request, RegistrationResult>() {
    override fun parseResult(resultCode: Int, intent: Intent?): RegistrationResult {
        // With no intent, the request is null and only the result code remains, so callers must
        // check the code themselves.
        return if (intent == null)
            RegistrationResult(null, resultCode)
        else
            RegistrationResult(
                CompatUtils.getParcelableExtraCompat(
                    intent,
                    "pl.example.funnyweather.extra.RegistrationActivity.REQUEST",
                    RegistrationActivity.Request::class.java
                ),
                resultCode
            )
    }

    /**
     * The extra key must match the one parseResult reads back, or the request is lost on return.
     */
    override fun createIntent(context: Context, input: RegistrationActivity.Request): Intent {
        return Intent(context, RegistrationActivity::class.java)
            .putExtra("pl.example.funnyweather.extra.RegistrationActivity.REQUEST", input)
    }

}
