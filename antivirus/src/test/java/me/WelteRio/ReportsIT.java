/*
 * Tests the plugin's outgoing traffic, all answered from the AV data file: the automatic scan at
 * start with its uploads, the plugin's own metrics, the stats report from Metrics, refusing logins
 * from listed addresses, and the Updater downloading only a newer file.
 */
package me.WelteRio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ReportsIT {

	@Test
	void autoScanRunsWhenAccepted() throws Exception {
		TestServer server = new TestServer(TestServer.DB);
		try (server) {
			// accept true with an autoscan value starts a scan with no command typed.
			server.writeConfig("version: '1.3'\naccept: true\nautoscan: 6\nautodisable: 6\nwhitelist: []\n");
			server.plugin("Unknown");
			server.start();
			server.await("check plugins if exist");
			server.await("Unknown not found!");
			// The plugin's own jar has no rating in DB either, so it is uploaded along with
			// Unknown.
			server.await("Uploaded: AntiVirus, Unknown,");
		}
	}

	@Test
	void ownMetricsRecordsThePlayerCount() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			// The own metrics are keyed by the server address ":25565" and record 0 players
			// online.
			assertEquals(0, server.awaitData("metrics").getInt(":25565"));
		}
	}

	@Test
	void metricsReportsThePlugin() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			// Metrics.start posts at once, so a report under the plugin name arrives soon after
			// start.
			JSONObject report = server.awaitData("reports").getJSONObject("AntiVirus");
			assertEquals("AntiVirus 1.3 0", report.get("plugin") + " " + report.get("version") + " " + report.get("players"));
		}
	}

	@Test
	void mcleaksAccountsAreRefused() throws Exception {
		// Only an address in the mcleaks list is refused; any other address joins normally.
		try (TestServer server = new TestServer("{\"version\": \"1.3\", \"mcleaks\": [\"203.0.113.7\"]}").start()) {
			server.type("join Mallory 203.0.113.7");
			server.await("Mallory could not log in: [AntiVirus]     MCLeaks accounts are not allowed here!");
			server.type("join Steve 198.51.100.1");
			server.await("Steve joined the game");
		}
	}

	@Test
	void updaterDownloadsOnlyANewerVersion() throws Exception {
		// File lists under servermods are keyed by project id, the last entry being the newest.
		String list = ", \"servermods\": {\"99523\": [{\"name\": \"AntiVirus v1.3\", \"downloadUrl\": \"http://files.example/old.jar\"}";
		String newer = "{\"name\": \"AntiVirus v1.4\", \"downloadUrl\": \"http://files.example/AntiVirus-1.4.jar\"}";
		TestServer server = new TestServer("{\"version\": \"1.4\"" + list + ", " + newer + "]}}");
		try (server) {
			Path jar = server.plugin("NewAntiVirus");
			// The newer entry's downloadUrl is served from this jar, so the file in plugins/update
			// must match it byte for byte.
			Files.move(jar, server.data.resolveSibling("AntiVirus-1.4.jar"));
			server.start().await("Downloaded AntiVirus v1.4");
			assertArrayEquals(Files.readAllBytes(server.data.resolveSibling("AntiVirus-1.4.jar")),
			        Files.readAllBytes(server.dir.resolve("plugins/update/AntiVirus.jar")));
		}
		// When the newest entry is v1.3, the plugin's own version, nothing is downloaded and no
		// update folder is created.
		try (TestServer same = new TestServer("{\"version\": \"1.4\"" + list + "]}}").start()) {
			same.await("No update found, AntiVirus v1.3 is the newest.");
			assertFalse(Files.exists(same.dir.resolve("plugins/update")));
		}
	}
}
