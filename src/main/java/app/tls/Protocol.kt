package app.tls

/** The HTTP protocols an ALPN list is made of ("http/1.1", "h2", ...). */
typealias Protocol = okhttp3.Protocol
