package pl.bralavia.funnyweather.support

/**
 * The request is null when no result intent came back, and resultCode holds the raw result code.
 */
data class RegistrationResult(
    val request: RegistrationActivity.Request?,
    val resultCode: Int
)
