package pl.bralavia.funnyweather.update

/** Nothing was downloaded and the request is dropped without a result (hidden background sync). */
data object WusIgnored : WusResult
