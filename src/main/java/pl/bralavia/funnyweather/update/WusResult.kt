package pl.bralavia.funnyweather.update

/** Outcome of a raw weather download: WusSuccess, WusPartialSuccess or WusFailure. */
sealed interface WusResult
