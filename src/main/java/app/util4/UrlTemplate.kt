package app.util4

/**
 * A request URL whose API key can be swapped between attempts: "[prefix][apiKey][suffix]".
 */
class UrlTemplate(val prefix: String, @Volatile var apiKey: String, val suffix: String) {

    override fun toString(): String = prefix + apiKey + suffix
}
