/*
 * Builds a server's trusted certificate chain for OkHttp through Android's
 * X509TrustManagerExtensions, and turns trust failures into SSLPeerUnverifiedException. Two
 * cleaners are equal when they wrap the same trust manager instance.
 */
package app.tls

import android.net.http.X509TrustManagerExtensions
import okhttp3.internal.tls.CertificateChainCleaner
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

internal class AndroidCertificateChainCleaner(
    private val trustManager: X509TrustManager,
    private val extensions: X509TrustManagerExtensions,
) : CertificateChainCleaner() {
    override fun clean(
        chain: List<Certificate>,
        hostname: String,
    ): List<Certificate> {
        try {
            // Each certificate is cast to X509Certificate, so any other kind throws
            // ClassCastException, which is not caught here; "RSA" is passed as the auth type.
            return extensions.checkServerTrusted(
                chain.map { it as X509Certificate }.toTypedArray(),
                RSA,
                hostname,
            )
        } catch (caught: CertificateException) {
            // The original CertificateException is kept as the cause so the reason for the failure
            // survives.
            val e = SSLPeerUnverifiedException(caught.message)
            e.initCause(caught)
            throw e
        }
    }

    /**
     * Only the trust manager's identity counts and the extensions are ignored; hashCode uses the
     * same identity, so equal cleaners hash alike.
     */
    override fun equals(other: Any?) = other is AndroidCertificateChainCleaner && other.trustManager === trustManager

    override fun hashCode() = System.identityHashCode(trustManager)

    companion object {
        private const val RSA = "RSA"
    }
}
