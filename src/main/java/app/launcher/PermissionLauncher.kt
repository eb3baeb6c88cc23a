package app.launcher

import androidx.activity.result.ActivityResultLauncher

/** A launcher for ActivityResultContracts.RequestMultiplePermissions. */
typealias PermissionLauncher = ActivityResultLauncher<Array<String>>
