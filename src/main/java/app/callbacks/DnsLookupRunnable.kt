/*
 * Looks up every address of a host on the thread that runs it. It completes a DatabaseRef future
 * with the address list, or fails it with the lookup error wrapped in ExecutionException.
 */
package app.callbacks

import app.futures.DatabaseRef
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ExecutionException

/** Resolves [host] on a DNS thread and completes [lookupFuture] with its addresses. */
class DnsLookupRunnable(
    private val lookupFuture: DatabaseRef<Any?>,
    private val host: String
) : Runnable {

    override fun run() {
        // If the future is already completed, the lookup is skipped and nothing is set.
        if (!lookupFuture.isCompleted()) {
            try {
                val addresses = try {
                    InetAddress.getAllByName(host).toList()
                } catch (e: NullPointerException) {
                    // A NullPointerException from the system resolver is rethrown as
                    // UnknownHostException, with the NPE as its cause. That way the catch below
                    // fails the future in the same way as an unknown host.
                    throw UnknownHostException(
                        "Broken system behaviour for dns lookup of $host"
                    ).apply { initCause(e) }
                }
                lookupFuture.complete(addresses)
            } catch (e: UnknownHostException) {
                lookupFuture.fail(ExecutionException(e))
            }
        }
    }
}
