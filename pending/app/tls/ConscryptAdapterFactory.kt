package app.tls

import org.conscrypt.Conscrypt
import javax.net.ssl.SSLSocket

/** Builds a [ConscryptSocketAdapter] for Conscrypt sockets when Conscrypt is usable. */
internal class ConscryptAdapterFactory : CacheCleaner {
    override fun matchesSocket(socket: SSLSocket): Boolean =
        ConscryptSocketAdapter().isSupported && Conscrypt.isConscrypt(socket)

    override fun create(socket: SSLSocket): CleanupContinuation = ConscryptSocketAdapter()
}
