/*
 * Value holder for one process's name, pid, importance and default-process flag.
 */
package firebase.sessions.data

public data class ProcessDetails(val isDefaultProcess: Boolean, val processName: String, val pid: Int, val importance: Int) {
    /**
     * Folds the name hash, pid and importance with multiplier 31, then adds 1 for the default
     * process. Int overflow wraps silently.
     */
    override fun hashCode(): Int {
        val result = ((processName.hashCode() * 31 + pid) * 31 + importance) * 31
        return result + if (isDefaultProcess) 1 else 0
    }

    override fun toString(): String =
        "ProcessDetails(processName=$processName, pid=$pid, importance=$importance, isDefaultProcess=$isDefaultProcess)"
}
