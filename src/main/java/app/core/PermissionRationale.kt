package app.core

import android.app.Activity
import androidx.core.app.ActivityCompat

/**
 * Whether the app should show a rationale before asking for [permission] again (the user
 * declined it before without "don't ask again").
 */
fun Activity.check(permission: String): Boolean =
    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
