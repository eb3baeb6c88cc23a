/*
 * Pairs a required prerequisite id with a dependent id that may be null.
 */
package app.core

class Dependency(
    val dependentId : String?,
    val prerequisiteId: String
)
