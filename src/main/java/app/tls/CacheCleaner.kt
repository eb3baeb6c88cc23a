package app.tls

import javax.net.ssl.SSLSocket

/**
 * Chooses and builds the socket adapter for a socket; used by [DelegatingSocketAdapter] to build
 * its delegate lazily from the first matching socket.
 */
internal interface CacheCleaner {
    fun matchesSocket(socket: SSLSocket): Boolean

    fun create(socket: SSLSocket): CleanupContinuation
}
