/*
 * Starts the JDK HTTP server on the loopback address and fakes the java.vendor property so that
 * HttpPoster.createPoster chooses its Android poster. It then posts one usage form and checks,
 * through a queue, the method and body the server received.
 */
package com.symerex.gameengine.nibbler;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.symerex.gameengine.nibbler.android.AndroidHttpPoster;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The example of HttpPoster: on Android it is AndroidHttpPoster, which posts its form with Apache
 * HttpClient, here to a small server on this machine's loopback address.
 */
public class HttpPosterTest {

	@Test
	public void theAndroidPosterSendsAUsageFormToTheServer() throws Exception {
		BlockingQueue<String> forms = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port, which getAddress reports later; a backlog of 0
		// takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/usage", exchange -> {
			String form = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			forms.add(form);
		});
		server.start();
		String vendor = System.getProperty("java.vendor");
		System.setProperty("java.vendor", "The Android Project");
		HttpPoster poster = HttpPoster.createPoster();
		// Restored at once, so only createPoster sees the faked vendor.
		System.setProperty("java.vendor", vendor);
		try {
			assertTrue(poster instanceof AndroidHttpPoster);
			InetSocketAddress address = server.getAddress();
			poster.postUsage("http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/usage",
					"player1", "start", "2", "1");
			// The timeout makes a lost request fail the test instead of hanging it.
			String form = forms.poll(10, TimeUnit.SECONDS);
			// Fields map by name, not by argument order: action start, level 2, world 1. rand is r
			// followed by a number, possibly in exponent form.
			assertTrue(form, form != null && form.matches("POST uid=player1&world=1&level=2&action=start&rand=r[0-9.E-]+"));
		} finally {
			poster.destroy();
			server.stop(0);
		}
	}
}
