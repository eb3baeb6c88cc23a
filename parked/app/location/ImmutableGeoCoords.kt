package app.location

import app.core.ToStringBuilder

internal class ImmutableGeoCoords(
	private val precision: Int,
	private val latitude: String?,
	private val longitude: String?
): GeoCoords {
	/**
	 * Computed once because the fields never change. A null coordinate hashes as 0.
	 */
	private val hash = (31 * (31 * (527 + latitude.hashCode()) + longitude.hashCode())) + precision
	/**
	 * Parsed on every call. A null or non-numeric string throws.
	 */
	override fun latitude() = java.lang.Double.parseDouble(latitude)
	override fun longitude() = java.lang.Double.parseDouble(longitude)
	/**
	 * Compares the raw strings, so "1.0" and "1.00" are unequal even though they parse to the same
	 * value.
	 */
	override fun equals(other: Any?) = when {
		this === other -> true
		!(other is ImmutableGeoCoords) ||
				other.precision != precision ||
				other.latitude != latitude ||
				other.longitude != longitude
		-> false
		else -> true
	}
	override fun hashCode() = hash
	override fun toString() = ToStringBuilder("ImmutableGeoCoords", 26).apply { add(latitude, "latitude"); add(longitude, "longitude"); add(precision, "precision") }.toString()
}
