package storage

import androidx.datastore.core.DataMigration

/**
 * Runs the [migrations] (androidx DataMigration) on the stored data in order. Each migration
 * that applies queues its cleanUp in [cleanUps], to be run by the caller after the data is saved.
 */
class MigrationStep(
    private val migrations: List<*>,
    private val cleanUps: MutableList<suspend () -> Unit>,
) : suspend (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(startingData: Any?): Any? {
        var data = startingData
        for (entry in migrations) {
            val migration = entry as DataMigration<Any?>
            if (migration.shouldMigrate(data)) {
                cleanUps.add { migration.cleanUp() }
                data = migration.migrate(data)
            }
        }
        return data
    }
}
