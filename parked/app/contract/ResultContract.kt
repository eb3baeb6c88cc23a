package app.contract

import android.content.Context
import android.content.Intent
import app.result.ActivityResult2

abstract class ResultContract<I, O> {

    /**
     * Returns null for every input unless a subclass overrides it.
     */
    open fun getSynchronousResult(
        context: Context,
        input: I
    ) : ActivityResult2<O> ?
        = null

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    abstract fun createIntent(context: Context, input: I): Intent

}
