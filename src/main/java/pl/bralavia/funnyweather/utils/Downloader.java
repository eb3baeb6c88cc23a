/*
 * Base for downloads of a result type T. It stores the target URL, an attempt count, a buffer size
 * and a log tag, and builds OkHttp clients. The URL can be redirected to another server through a
 * system property when the downloader is constructed. Every client built here resolves hosts
 * through one shared DnsResolver, which runs lookups on its own thread pool and gives up after
 * 16384 ms. DownloadException carries an HTTP response code next to the message.
 */
package pl.bralavia.funnyweather.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.common.util.concurrent.SettableFuture;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import pl.bralavia.funnyweather.BillingFlags;

public abstract class Downloader<T> {
	public final String url;
	public int attempts;
	public int bufferSize = 131072;
	public String tag = "Downloader";

	public Downloader( String url ) {
		this.url = serverUrl(url);
	}

	/**
	 * The setting funnyweather.server (scheme://host[:port]) takes the place of the scheme and host that the code
	 * names; unset, the named address stays.
	 */
	static String serverUrl( String url ) {
		String server = System.getProperty("funnyweather.server");
		// Only a leading scheme and host are replaced, up to the first slash after them, so the
		// path and query stay. A URL without an http or https prefix is left unchanged.
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	public static class DownloadException extends IOException {
		private final int mHttpErrCode;

		public DownloadException( String url, Throwable cause, int httpErrCode ) {
			super(url, cause);
			mHttpErrCode = httpErrCode;
		}

		public DownloadException( String message ) {
			super(message);
			// -2 marks an exception that was built from a message alone, with no HTTP response.
			mHttpErrCode = -2;
		}

		public int getHttpResponse() {
			return mHttpErrCode;
		}

		@Override
		public String getMessage() {
			return super.getMessage() + " [rsp=" + mHttpErrCode + "]";
		}
	}

	// Resolves host names on a separate pool, so that a hanging lookup times out
	public enum DnsResolver implements Dns {
		INSTANCE;

		private final AtomicInteger mCount               = new AtomicInteger();
		/**
		 * One core thread, up to 128, and idle extras end after 3 minutes. The SynchronousQueue
		 * holds no tasks, so when all 128 threads are busy the rejection handler runs the lookup on
		 * the caller.
		 */
		private final ThreadPoolExecutor mExecutor       = new ThreadPoolExecutor(1,
		                                                                          128,
		                                                                          3,
		                                                                          TimeUnit.MINUTES,
		                                                                          new SynchronousQueue<>(),
		                                                                          (Runnable r) -> new Thread(r,
		                                                                                   "LFW_Downloader_DNS#" + DnsResolver.this.mCount.incrementAndGet()),
		                                                                          new ThreadPoolExecutor.CallerRunsPolicy());

		@Override
		public
		List<InetAddress> lookup( String hostname ) {
			final SettableFuture<List<InetAddress>> future = SettableFuture.create();
			// The lookup result or its UnknownHostException goes back to the caller through the
			// future. That lets the caller wait with a time limit.
			mExecutor.execute(() -> {
				try {
					final InetAddress[] addresses = InetAddress.getAllByName(hostname);
					future.set(Arrays.asList(addresses));
				}catch(UnknownHostException e) {
					future.setException(e);
				}
			});
			try {
				// On timeout, cancelling the SettableFuture does not stop the lookup thread. A
				// result that arrives later is simply not delivered.
				return future.get(16384L, TimeUnit.MILLISECONDS);
			}catch(ExecutionException | TimeoutException | InterruptedException e) {
				future.cancel(true);
				// Dns.lookup may only throw UnknownHostException. A wrapped UnknownHostException
				// is rethrown as it is. Timeouts, interrupts and other causes become a new
				// UnknownHostException that names the host and keeps the original as its cause.
				if (e.getCause() instanceof UnknownHostException) {
					throw sneakyThrow(e.getCause());
				}
				UnknownHostException ex = new UnknownHostException(hostname);
				ex.initCause(e);
				throw sneakyThrow(ex);
			}

		}

		// Rethrows a checked exception that the overridden method does not declare
		@SuppressWarnings("unchecked")
		private static <E extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws E {
			throw (E) thrown;
		}
	}

	public static
	OkHttpClient createClient( int socketConnectTimeoutMs ) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// The connect timeout is fixed at 8192 ms whatever the argument. The argument sets the
		// read timeout, and the write timeout adds 24640 ms to it. For example, 10000 gives a
		// 10000 ms read and a 34640 ms write timeout.
		builder.connectTimeout(8192L, TimeUnit.MILLISECONDS);

		builder.readTimeout(socketConnectTimeoutMs, TimeUnit.MILLISECONDS);
		builder.writeTimeout(socketConnectTimeoutMs + 24576 + 64, TimeUnit.MILLISECONDS);
		// With OKHTTP_PING on, the client pings every 4 seconds. An interval of 0 turns pinging
		// off.
		long interval = BillingFlags.OKHTTP_PING.isEnabled() ? 4 : 0;
		builder.pingInterval(interval, TimeUnit.SECONDS);

		// Every client shares the single resolver and its pool of up to 128 lookup threads.
		builder.dns(DnsResolver.INSTANCE);

		return builder.build();
	}
}
