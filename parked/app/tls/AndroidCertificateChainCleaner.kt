package app.tls

import android.net.http.X509TrustManagerExtensions
import com.google.common.util.concurrent.A_2
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

internal class AndroidCertificateChainCleaner(
    private val trustManager: X509TrustManager,
    private val extensions: X509TrustManagerExtensions,
) : A_2(0) {
    override fun h(
        hostname: String,
        chain: List<X509Certificate>,
    ): List<X509Certificate> {
        try {
            // The platform verifies the chain for this host and returns the trusted chain it
            // built; the auth type is always RSA.
            return extensions.checkServerTrusted(
                chain.toTypedArray(),
                RSA,
                hostname,
            )
        } catch (caught: CertificateException) {
            // The original CertificateException is kept as the cause.
            val e = SSLPeerUnverifiedException(caught.message)
            e.initCause(caught)
            throw e
        }
    }

    /**
     * Equality is by trust manager identity, consistent with the identity hash below.
     */
    override fun equals(other: Any?) = other is AndroidCertificateChainCleaner && other.trustManager === trustManager

    override fun hashCode() = System.identityHashCode(trustManager)

    companion object {
        private const val RSA = "RSA"
    }
}
