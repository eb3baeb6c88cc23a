package pl.bralavia.funnyweather

import com.google.android.material.navigation.I_2

/**
 * Both fields may be null; as a data class it compares by value.
 */
data class UiState(
    val activityProvider: I_2?,
    val dialogEvent: DialogChoice?
)
