package app.launcher

import androidx.activity.result.ActivityResultCallback

/**
 * Activity result callback whose implementers receive the untyped result and cast it to what
 * their launcher's contract returns.
 */
fun interface ResultCallback : ActivityResultCallback<Any?> {
    fun onResult(result: Any?)

    override fun onActivityResult(result: Any?) = onResult(result)
}
