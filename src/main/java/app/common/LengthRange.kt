package app.common

/** Allowed text length of a dialog input, in characters; both bounds are inclusive. */
class LengthRange {
    var min: Int = 0
    var max: Int = Int.MAX_VALUE
}
