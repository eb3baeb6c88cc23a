/*
 * Gives each temperature band the drawable resource that the temperature card shows for it, with
 * one fixed icon per band.
 */
package pl.bralavia.funnyweather.cards

import app.weather.display.TemperatureBand
import pl.bralavia.funnyweather.shared.R

/** The temperature card's icon for this band. */
val TemperatureBand.iconRes: Int
    get() = when (this) {
        // The when has no else branch, so every band needs its own line here.
        TemperatureBand.VERY_COLD -> R.drawable.ic_temperature_very_cold
        TemperatureBand.COLD -> R.drawable.ic_temperature_cold
        TemperatureBand.COOL -> R.drawable.ic_temperature_cool
        TemperatureBand.NORMAL -> R.drawable.ic_temperature_normal
        TemperatureBand.WARM -> R.drawable.ic_temperature_warm
        TemperatureBand.HOT -> R.drawable.ic_temperature_hot
        TemperatureBand.VERY_HOT -> R.drawable.ic_temperature_very_hot
    }
