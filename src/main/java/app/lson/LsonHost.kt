package app.lson

/** Base of the Lson readers/writers: [host] is the JSON value they work on. */
abstract class LsonHost(@JvmField var host: Any?)
