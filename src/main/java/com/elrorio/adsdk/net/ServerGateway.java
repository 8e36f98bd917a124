package com.elrorio.adsdk.net;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * The one HTTP client of the SDK. It takes the system's proxy settings (http.proxyHost and
 * http.proxyPort).
 */
public class ServerGateway {

	/**
	 * Made lazily by getInstance, which is synchronized so two threads cannot make two clients.
	 */
	private static ServerGateway instance = null;

	/**
	 * Plain HTTP only: the platform's own older org.apache.http classes keep the SSL socket
	 * factory from being set up.
	 */
	private final HttpClient client = HttpClientBuilder.create().useSystemProperties()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.build();

	public static synchronized ServerGateway getInstance() {
		if (instance == null) {
			instance = new ServerGateway();
		}
		return instance;
	}

	private ServerGateway() {
	}

	/**
	 * Returns the response whatever its status, with its body already read, so the connection goes
	 * back to the pool even when the caller does not read it. Throws NetworkException(-1) when no
	 * answer came.
	 */
	public HttpResponse get(String url, Map<String, String> headers) throws NetworkException {
		HttpGet request = new HttpGet(url);
		// Null headers means none are added.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.addHeader(header.getKey(), header.getValue());
			}
		}
		try {
			HttpResponse response = client.execute(request);
			// A response with no body has no entity to buffer.
			if (response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} catch (IOException e) {
			// Only an I/O failure becomes -1; HTTP error statuses come back as ordinary responses.
			throw new NetworkException(-1, e);
		}
	}

	/**
	 * Returns the body of a 200 answer; any other status throws NetworkException with that status.
	 */
	public String sendRequest(String url, Map<String, String> headers) throws NetworkException {
		HttpResponse response = get(url, headers);
		try {
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status is checked. A response without an entity gives an
			// empty body.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status != HttpStatus.SC_OK) {
				// Only the status reaches the caller; the error body is dropped.
				throw new NetworkException(status);
			}
			return body;
		} catch (IOException e) {
			// A body that cannot be read counts as no answer.
			throw new NetworkException(-1, e);
		}
	}
}
