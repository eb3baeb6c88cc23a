/*
 * Reports true while the log file's pendingLines holds no entries.
 */
package queue

import app.log.LogFile
import java.util.function.BooleanSupplier

class EmptyCheck(
    val owner: LogFile
) : BooleanSupplier {

    override fun getAsBoolean(): Boolean {
        return owner.pendingLines.isEmpty()
    }
}
