/*
 * Sets ALPN protocols on Android platform sockets through android.net.ssl.SSLSockets, and is
 * supported only on Android at API 29 or higher. Configuring a socket first enables session
 * tickets, then writes the encoded protocol list into its SSL parameters; the negotiated protocol
 * reads back as null when it is empty.
 */
package app.tls

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import compat.ActionCodeUrlBuilder
import java.io.IOException
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSocket

/**
 * The NewApi lint is suppressed because isSupported gates use on API 29.
 */
@SuppressLint("NewApi")
internal class AndroidSocketAdapter : CleanupContinuation {
    override val isSupported: Boolean
        get() = ActionCodeUrlBuilder.isAndroid() && Build.VERSION.SDK_INT >= 29

    override fun matchesSocket(socket: SSLSocket) = SSLSockets.isSupportedSocket(socket)

    override fun getSelectedProtocol(socket: SSLSocket) =
        socket.applicationProtocol
            ?.takeUnless { it.isEmpty() }

    override fun setProtocols(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        try {
            // SSLSockets throws IllegalArgumentException for a socket it does not support, which
            // is rethrown below as IOException.
            SSLSockets.setUseSessionTickets(socket, true)
            val parameters: SSLParameters = socket.sslParameters

            parameters.applicationProtocols = ActionCodeUrlBuilder.encodeProtocols(protocols).toTypedArray()
            // Parameters are read, edited, then assigned back so the socket uses the new protocol
            // list.
            socket.sslParameters = parameters
        } catch (caught: java.lang.IllegalArgumentException) {
            throw IOException("Android internal error", caught)
        }
    }
}
