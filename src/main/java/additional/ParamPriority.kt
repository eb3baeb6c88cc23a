package additional

/**
 * How well an additional widget parameter suits the current weather. The widget takes a MANDATORY
 * one first, then the first OPTIONAL, then the first NOT_PREFERRED; PROHIBITED ones are never
 * chosen.
 */
enum class ParamPriority {
    MANDATORY,
    OPTIONAL,
    NOT_PREFERRED,
    PROHIBITED,
}
