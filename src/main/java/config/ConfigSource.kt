package config

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job

/**
 * The app's asynchronous init stages, run and awaited through AsyncInitManager. The order is the
 * start order used by BaseApplication.
 */
enum class ConfigSource(val tag: String) {
    LLOG("llog"),
    ERREG("erreg"),
    LORI("lori"),
    LCORE("lcore"),
    LLOG_CENSOR("llog_censor"),
    MISC("misc"),
    LBLLNG("lbllng"),
    LBLLNG_CACHED("lbllng_cached"),
    REMOTE_CONFIG("remote_config"),
    NOTIFICATIONS("notifications"),
    PROCRASTINATOR("procrastinator");

    /** Jobs currently suspended waiting for this stage; read by the circular-await check. */
    val pending: MutableSet<Job> = Collections.newSetFromMap(ConcurrentHashMap())

    override fun toString(): String = tag
}
