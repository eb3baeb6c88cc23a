/*
 * Coordinates stored as their original text plus a precision. Equality and hashing use all three
 * fields, and the text is parsed to Double only when read.
 */
package app.location

import app.core.ToStringBuilder

class ImmutableGeoCoords(
	private val precision: Int,
	val latitudeText: String?,
	val longitudeText: String?
): GeoCoords {
	/**
	 * Computed once at construction. A null text hashes as 0 through Kotlin's nullable hashCode,
	 * so two null-text instances with equal precision hash alike.
	 */
	private val hash = (31 * (31 * (527 + latitudeText.hashCode()) + longitudeText.hashCode())) + precision
	/**
	 * Parses on every access, so a null or non-numeric text throws here rather than at
	 * construction.
	 */
	override val latitude: Double get() = java.lang.Double.parseDouble(latitudeText)
	override val longitude: Double get() = java.lang.Double.parseDouble(longitudeText)
	override fun equals(other: Any?) = when {
		this === other -> true
		!(other is ImmutableGeoCoords) ||
				other.precision != precision ||
				other.latitudeText != latitudeText ||
				other.longitudeText != longitudeText
		-> false
		else -> true
	}
	override fun hashCode() = hash
	override fun toString() = ToStringBuilder("ImmutableGeoCoords", 26).apply { add(latitudeText, "latitude"); add(longitudeText, "longitude"); add(precision, "precision") }.toString()
}
