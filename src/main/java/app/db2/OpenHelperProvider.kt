package app.db2

/** Builds the database helper for a configuration. */
interface OpenHelperProvider {
    fun createOpenHelper(config: DbOpenConfig): OpenHelperFactory
}
