/*
 * Checks WebRequestTask on its own, below the request classes: the error code for a missing URL,
 * that a throw from onSuccess does not turn into onFailed, that an unreachable port fails only
 * after retries, and how GET encodes parameters. Results go into a blocking queue that each test
 * polls with a timeout.
 */
package com.zendalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import me.dorbevo.zb.android.pad.TestApp;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebRequestTaskTest {

	/**
	 * Capacity 4 holds more results than any test expects, so a stray second callback is still
	 * queued and shows up in a later poll.
	 */
	private final BlockingQueue<Object> mResults = new ArrayBlockingQueue<Object>(4);

	private WebRequestTask task(String url, List<NameValuePair> params) {
		return new WebRequestTask(RuntimeEnvironment.getApplication(), url, params,
				new WebRequestTask.OnWebRequestListener() {
					public void onSuccess(String content) {
						mResults.add(content);
					}

					public void onFailed(int errorCode) {
						mResults.add(errorCode);
					}
				});
	}

	@Test
	public void withoutUrlReportsMinusTwo() throws Exception {
		task(null, null).execute();
		assertEquals(IRequestErrorCode.ERROR_CODE_NO_URL, mResults.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void anExceptionFromTheSuccessListenerIsNoFailedRequest() throws Exception {
		TestApp.startServer();
		new WebRequestTask(RuntimeEnvironment.getApplication(), TestApp.serverUrl() + "init", null,
				new WebRequestTask.OnWebRequestListener() {
					public void onSuccess(String content) {
						mResults.add("ok");
						throw new IllegalStateException();
					}

					public void onFailed(int errorCode) {
						mResults.add(errorCode);
					}
				}).execute();
		assertEquals("ok", mResults.poll(5, TimeUnit.SECONDS));
		// Nothing more may arrive within two seconds; a second entry would be the error code of an
		// onFailed called after onSuccess threw.
		assertNull(mResults.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void closedPortReportsMinusThreeAfterItsRetries() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		long start = System.currentTimeMillis();
		task("http://localhost:" + port + "/init", new ArrayList<NameValuePair>()).execute();
		assertEquals(IRequestErrorCode.ERROR_CODE_NET_FAILED, mResults.poll(20, TimeUnit.SECONDS));
		// At least three seconds pass before NET_FAILED, the time the task's retries take against
		// the refused port.
		assertTrue(System.currentTimeMillis() - start >= 3000);
	}

	@Test
	public void getPutsTheEncodedParametersInTheQuery() throws Exception {
		// A JDK HttpServer on a free loopback port echoes the raw query back as the body, so the
		// reply shows exactly what the task sent.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getRawQuery().getBytes("utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("a", "1"));
			params.add(new BasicNameValuePair("b", "x y"));
			WebRequestTask task = task("http://localhost:" + server.getAddress().getPort() + "/", params);
			task.setRequestType(WebRequestTask.RequestType.GET);
			task.execute();
			// The space in "x y" is sent as %20, not +, and the parameters keep their list order.
			assertEquals("a=1&b=x%20y", mResults.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
}
