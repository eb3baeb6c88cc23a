/*
 * Adapts a BouncyCastle JSSE socket to CleanupContinuation, and reports itself supported only when
 * CustomLicense.available is true. The selected protocol is read from the socket's negotiated
 * application protocol, and an empty value becomes null.
 */
package app.tls

import compat.ActionCodeUrlBuilder
import org.bouncycastle.jsse.BCSSLParameters
import org.bouncycastle.jsse.BCSSLSocket
import platform.CustomLicense
import javax.net.ssl.SSLSocket

internal class BouncyCastleSocketAdapter : CleanupContinuation {
    override val isSupported: Boolean
        get() = CustomLicense.available

    override fun matchesSocket(socket: SSLSocket) = false

    /**
     * Casts without checking, so a socket that is not a BCSSLSocket throws ClassCastException
     * here.
     */
    override fun getSelectedProtocol(socket: SSLSocket) =
        (socket as BCSSLSocket).applicationProtocol
            ?.takeUnless { it.isEmpty() }

    override fun setProtocols(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        if (matchesSocket(socket)) {
            val bcSocket = socket as BCSSLSocket
            val parameters: BCSSLParameters = bcSocket.parameters
            parameters.applicationProtocols = ActionCodeUrlBuilder.encodeProtocols(protocols).toTypedArray()
            // The edited parameters are assigned back so that the socket receives the encoded
            // protocol list.
            bcSocket.parameters = parameters
        }
    }

    companion object {
        val factory = NoLicense()
    }
}
