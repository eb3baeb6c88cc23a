/*
 * Describes one reason behind a filling decision: a cause, an optional time type and info, and an
 * ignored flag. Value equality over all four fields lets duplicate reasons collapse in the
 * decision's set.
 */
package app.weather.bundle

class FillingReason(
    val cause: String,
    val timeType: TimeType?,
    val info: String?,
    val ignored: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        val reason = other as? FillingReason ?: return false
        if (this.cause != reason.cause) return false
        if (this.timeType != reason.timeType) return false
        if (this.info != reason.info) return false
        return this.ignored == reason.ignored
    }

    override fun hashCode(): Int {
        var i = this.cause.hashCode() * 31
        val timeType = this.timeType
        // A null time type or info hashes as 0.
        i = (i + (timeType?.hashCode() ?: 0)) * 31
        val info = this.info
        i = (i + (info?.hashCode() ?: 0)) * 31
        return if (this.ignored) i + 1231 else i + 1237
    }

    override fun toString(): String {
        // Builds text such as WeatherFilling.Reason{cause=rain, ignored}: null optional fields are
        // left out, and the ignored flag is printed only when true.
        val joiner = com.google.common.base.MoreObjects.toStringHelper("WeatherFilling" + '.' + "Reason")
        joiner.addValue("cause=" + this.cause)
        if (this.timeType != null) {
            joiner.addValue("timeType=" + this.timeType)
        }
        if (this.info != null) {
            joiner.addValue("info=" + this.info)
        }
        if (this.ignored) {
            joiner.addValue("ignored")
        }
        val text = joiner.toString()
        return text
    }
}
