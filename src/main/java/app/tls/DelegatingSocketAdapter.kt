/*
 * Forwards socket calls to an adapter that CacheCleaner creates for the first socket it matches,
 * then reuses that adapter for every later socket. Until a match happens, getSelectedProtocol
 * returns null and setProtocols does nothing.
 */
package app.tls

import javax.net.ssl.SSLSocket

internal class DelegatingSocketAdapter(
    private val selector: CacheCleaner,
) : CleanupContinuation {
    private var delegate: CleanupContinuation? = null

    override val isSupported: Boolean
        get() = true

    override fun matchesSocket(socket: SSLSocket): Boolean = selector.matchesSocket(socket)

    override fun getSelectedProtocol(socket: SSLSocket) = findDelegate(socket)?.getSelectedProtocol(socket)

    override fun setProtocols(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        findDelegate(socket)?.setProtocols(socket, hostname, protocols)
    }

    /**
     * Synchronized so that concurrent first calls create only one delegate; once it is set, the
     * selector is not consulted again.
     */
    @Synchronized
    private fun findDelegate(socket: SSLSocket): CleanupContinuation? {
        if (delegate == null && selector.matchesSocket(socket)) {
            delegate = selector.create(socket)
        }

        return delegate
    }
}
