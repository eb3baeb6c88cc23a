package app.ideas

import pl.bralavia.funnyweather.WeatherProvidersView

/** Last row of the week list: the weather providers credits. */
class ProvidersViewHolder(val providersView: WeatherProvidersView) : ContextViewHolder(providersView)
