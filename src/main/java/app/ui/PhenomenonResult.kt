package app.ui

import app.weather.display.Phenomenon

/**
 * What [app.weather.display.PhenomenonFinder] found: the phenomenon window, and flag true when
 * another phenomenon was seen that could not be joined to it.
 */
class PhenomenonResult(value: Phenomenon, @JvmField var flag: Boolean) {

    /** The Phenomenon this result carries. */
    val owner: Phenomenon = value
}
