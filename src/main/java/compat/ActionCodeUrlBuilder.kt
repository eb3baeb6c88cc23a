package compat

import okhttp3.Protocol

/** Platform checks shared by the TLS socket adapters. */
object ActionCodeUrlBuilder {
    /** True on an Android runtime (Dalvik/ART report "Dalvik" as their VM name). */
    @JvmStatic
    fun isAndroid(): Boolean = "Dalvik" == System.getProperty("java.vm.name")

    /**
     * The ALPN names for [protocols]. HTTP/1.0 has no ALPN name and is left out, so
     * [HTTP_1_0, HTTP_1_1, HTTP_2] gives ["http/1.1", "h2"].
     */
    @JvmStatic
    fun encodeProtocols(protocols: List<Protocol>): List<String> =
        protocols.filter { it != Protocol.HTTP_1_0 }.map { it.toString() }
}
