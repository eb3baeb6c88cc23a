package app.support

/** Produces a value on demand; app.lazy2.LazyDelegate calls it until it gives a non-null value. */
interface SettingsClickListener : () -> Any?
