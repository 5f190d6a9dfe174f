/*
 * Stand-in for android.net.http.AndroidHttpClient, which neither android-all nor any served
 * package holds. It has only the members the app calls and hands the work on to Apache
 * httpclient 4.5: it sends the user agent, asks for gzip and un-gzips. The app shares one
 * instance between threads, so its connections come from a thread-safe pool. The app calls
 * http URLs only, and the pool registers only http: android-all's older org.apache.http.conn.ssl
 * classes shadow the ones that httpclient's SSL socket factory needs.
 */
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class AndroidHttpClient {

	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		// Only http is registered, so an https request fails here, unlike the platform class,
		// which also registers https.
		client = HttpClients.custom().setUserAgent(userAgent)
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.disableContentCompression().build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
		request.addHeader("Accept-Encoding", "gzip");
	}

	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		// A null header value throws here; the platform class returns the stream unwrapped in that
		// case.
		if (encoding != null && encoding.getValue().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		return in;
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}
}
