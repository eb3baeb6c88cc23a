/*
 * Adapts SSL sockets that Conscrypt backs. Support comes from the LicenseHtml alias of the
 * Conscrypt platform companion, and each per-socket method first checks Conscrypt.isConscrypt, so
 * other sockets get null or no change.
 */
package app.tls

import compat.ActionCodeUrlBuilder
import org.conscrypt.Conscrypt
import okhttp3.internal.platform.ConscryptPlatform.Companion as LicenseHtml
import javax.net.ssl.SSLSocket

internal class ConscryptSocketAdapter : CleanupContinuation {
    override val isSupported: Boolean
        get() = LicenseHtml.isSupported

    override fun matchesSocket(socket: SSLSocket) =
        Conscrypt.isConscrypt(socket)

    override fun getSelectedProtocol(socket: SSLSocket) =
        if (matchesSocket(socket)) {
            // Reads the protocol Conscrypt negotiated through ALPN on this socket.
            Conscrypt.getApplicationProtocol(socket)
        } else {
            null
        }

    override fun setProtocols(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        // Other sockets are left untouched; each call turns on session tickets together with the
        // ALPN list.
        if (matchesSocket(socket)) {
            Conscrypt.setUseSessionTickets(socket, true)
            // ActionCodeUrlBuilder.encodeProtocols turns the list into strings, which are copied
            // to an array because Conscrypt takes a String array.
            Conscrypt.setApplicationProtocols(
                socket,
                ActionCodeUrlBuilder.encodeProtocols(protocols).toTypedArray(),
            )
        }
    }

    companion object {
        /**
         * One factory instance is shared through the companion.
         */
        val factory = ConscryptAdapterFactory()
    }
}
