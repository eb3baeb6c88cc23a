package pl.bralavia.funnyweather.support

/**
 * Which sign-in credential a [RegistrationActivity.Request.ChangeCredential] replaces: EMAIL is
 * the e-mail/password pair. Parcelled by ordinal, so the order must stay.
 */
enum class CredentialType {
    EMAIL,
}
