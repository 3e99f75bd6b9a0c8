/*
 * Tests what joining does. An operator is told about a newer data version, maintenance and the
 * accept step; online players are told when the developer name from the default config joins; and
 * a slow AV server must not hold up the main server thread while an operator joins.
 */
package me.WelteRio;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class JoinIT {

	@Test
	void operatorsAreToldOfUpdatesMaintenanceAndAcceptAndPluginDevIsGreeted() throws Exception {
		// Data version 1.4 is above the plugin's 1.3, which causes the update notices.
		try (TestServer server = new TestServer("{\"version\": \"1.4\", \"maintace\": true}").start()) {
			server.type("op Anna", "join Anna");
			server.await("[Anna] AntiVirus was updatet!");
			server.await("[Anna] New version for AntiVirus!");
			server.await("[Anna] Soory but the AnitVirus servers are in maintace!");
			server.await("[Anna] /av accept");
			server.type("join PluginDev");
			server.await("[Anna] The programmer from the plugin antivirus has entered the server");
			server.await("[PluginDev] Version: 1.3");
		}
	}

	@Test
	void aSlowAvServerDoesNotHoldUpTheServerWhenAnOperatorJoins() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			// Waiting for metrics means the start-up requests are done before the handler is
			// replaced.
			server.awaitData("metrics");
			// From now on the AV server holds its version answer until released
			CountDownLatch release = new CountDownLatch(1);
			// Only the version query with no query string is held until released; requests with
			// parameters are answered at once.
			server.av.createContext("/query_v2.php", exchange -> {
				try {
					if (exchange.getRequestURI().getQuery() == null) {
						release.await(20, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				byte[] answer = "{\"request\": false}".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			});
			// "op Bob" is read by the server thread after the join; if the join's version request
			// blocked that thread, the confirmation would not appear within the 20-second wait.
			server.type("op Anna", "join Anna", "op Bob");
			server.await("Anna joined the game");
			server.await("Made Bob a server operator");
			// Releasing lets the held request finish so the server can shut down without waiting.
			release.countDown();
		}
	}
}
