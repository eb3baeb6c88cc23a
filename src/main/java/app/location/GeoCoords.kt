package app.location

/** A point on Earth in degrees; NaN means unknown. */
interface GeoCoords {
    val latitude: Double
    val longitude: Double
}
