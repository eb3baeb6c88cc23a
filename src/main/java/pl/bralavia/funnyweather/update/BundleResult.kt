package pl.bralavia.funnyweather.update

/** Outcome of building the final weather bundle: BundleSuccess or BundlePartialSuccess. */
sealed interface BundleResult
