package app.tls

import javax.net.ssl.SSLSocket

/**
 * One way of setting ALPN protocols on a TLS socket and reading the negotiated one back
 * (platform sockets, Conscrypt, BouncyCastle).
 */
internal interface CleanupContinuation {
    /** True when the classes this adapter needs exist on this device. */
    val isSupported: Boolean

    fun matchesSocket(socket: SSLSocket): Boolean

    /** The negotiated ALPN protocol, or null when none was negotiated. */
    fun getSelectedProtocol(socket: SSLSocket): String?

    fun setProtocols(socket: SSLSocket, hostname: String?, protocols: List<Protocol>)
}
