/*
 * Drives every /av subcommand through a real server process from TestServer and checks the console
 * output, the plugin's config.yml, and the JSON data file that AvServer answers from and writes
 * to. Many tests rewrite that data file before or during a run, which changes what the plugin is
 * told about ratings, maintenance and versions. Plugin jars are rated by their MD5, so test jars
 * are created first and their hashes go into the data file.
 */
package me.WelteRio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AvCommandIT {
	/**
	 * The notice exactly as printed, spelling included, so contains checks match it.
	 */
	private static final String MAINTENANCE = "Soory but the AnitVirus servers are in maintace!";

	/**
	 * One rating entry keyed by MD5; for example, rated("a", "A", 1) gives "a": {"name": "A", ...,
	 * "safe": 1, ...} inside the plugins object.
	 */
	private static String rated(String md5, String name, int safe) {
		return "\"" + md5 + "\": {\"name\": \"" + name + "\", \"author\": \"Alice\", \"version\": \"2.0\", \"safe\": " + safe
		        + ", \"permissions\": \"fly, kick\"}";
	}

	@Test
	void avAloneShowsTheVersionAndMaintenanceStopsEverySubcommand() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			server.type("av");
			server.await("AntiVirus v1.3 by PluginDev");
			// Maintenance is switched on in the data file with no restart, so from here every
			// subcommand must print the notice and none of its normal output.
			Files.writeString(server.data, "{\"version\": \"1.3\", \"maintace\": true}");
			for (String command : new String[] { "av", "av info", "av scan AntiVirus", "av accept", "av reload", "av help",
			        "av key abc", "av scanall" }) {
				server.type(command);
				// Waits until the command is done so the assertFalse checks below see all of its
				// output.
				server.sync();
				assertTrue(server.printed(MAINTENANCE), command);
				assertFalse(server.printed("AntiVirus v1.3 by PluginDev") || server.printed("help page")
				        || server.printed("Thanks"), command);
			}
			// With the AV server stopped, /av still prints the maintenance notice, so an
			// unreachable server is handled like maintenance.
			server.av.stop(0);
			server.type("av");
			server.await(MAINTENANCE);
		}
	}

	@Test
	void infoShowsTheCountsOfTheServer() throws Exception {
		// Two entries under plugins and one under testing give "Plugins: 2" and "Testing: 1".
		String db = "{\"version\": \"1.3\", \"maintace\": false, \"plugins\": {" + rated("a", "A", 1) + ", " + rated("b", "B", 2)
		        + "}, \"testing\": {\"c\": {}}}";
		try (TestServer server = new TestServer(db).start()) {
			server.type("av info");
			server.await("Plugins: 2");
			server.await("Testing: 1");
			server.await("DB-Version: 1.3");
		}
	}

	@Test
	void scanShowsTheRatingOfAPlugin() throws Exception {
		TestServer server = new TestServer(TestServer.DB);
		try (server) {
			// The rating is found by the jar's MD5, so the jar is written first and the data file
			// after it, both before start.
			String md5 = TestServer.md5(server.plugin("Good"));
			Files.writeString(server.data, "{\"version\": \"1.3\", \"plugins\": {" + rated(md5, "Good Plugin", 2) + "}}");
			server.start().type("av scan Good");
			server.await("scan of GoodPlugin");
			server.await("Name: GoodPlugin");
			server.await("Author: Alice");
			server.await("Version: 2.0");
			server.await("Safe: 2");
			server.await("Permissions: fly, kick");
		}
	}

	@Test
	void scanOfAnUnknownOrMissingPluginSaysWhy() throws Exception {
		TestServer server = new TestServer(TestServer.DB);
		try (server) {
			// Three cases: the Unknown jar exists but has no rating, "av scan" with no name prints
			// the usage, and Missing has no jar at all.
			server.plugin("Unknown");
			server.start().type("av scan Unknown");
			server.await("The plugin is not in the AV database!");
			server.type("av scan");
			server.await("/av scan [name]");
			server.type("av scan Missing");
			server.await("Cannot find that plugin");
		}
	}

	@Test
	void scanallDisablesDangerousAndUploadsUnknownPlugins() throws Exception {
		TestServer server = new TestServer(TestServer.DB);
		try (server) {
			String good = TestServer.md5(server.plugin("Good"));
			String bad = TestServer.md5(server.plugin("Bad"));
			Path unknown = server.plugin("Unknown");
			// plugin1 is a name from the default config, and it must never show up in the scan
			// output.
			server.plugin("plugin1");
			Files.writeString(server.data, "{\"version\": \"1.3\", \"plugins\": {" + rated(good, "Good", 2) + ", "
			        + rated(bad, "Bad", 6) + "}}");
			// accept has to come before scanall; without it scanall uploads nothing, as
			// scanallBeforeAcceptUploadsNothing checks.
			server.start().type("av accept", "av scanall");
			server.await("Please wait a little time before rescanning");
			// Bad's safe value of 6 reaches the default autodisable of 6, so Bad is disabled,
			// while Good with 2 is only listed under Note2.
			server.await("Bad DISABLED!");
			server.await("Disabling Bad");
			server.await("Note2: Good,");
			server.await("Note6: Bad,");
			// Unrated jars are uploaded: the file must arrive byte for byte as uploads/<md5>.jar
			// beside the data file and be listed under testing by MD5, and rated jars must not be.
			assertTrue(server.await("Uploaded: ").contains("Unknown, "));
			assertFalse(server.printed("plugin1"));
			JSONObject testing = server.data().getJSONObject("testing");
			String md5 = TestServer.md5(unknown);
			assertTrue(testing.has(md5), testing.toString());
			assertArrayEquals(Files.readAllBytes(unknown), Files.readAllBytes(server.data.resolveSibling("uploads/" + md5 + ".jar")));
			assertFalse(testing.has(good) || testing.has(bad));
		}
	}

	@Test
	void scanallRunsAgainAfterAScanThatFailed() throws Exception {
		// "{" is not valid JSON, so the automatic scan at start throws; the test shows that this
		// failure does not block a later scanall.
		TestServer server = new TestServer("{");
		try (server) {
			// accept true with an autoscan value makes a scan run at start with no command typed.
			server.writeConfig("version: '1.3'\naccept: true\nautoscan: 6\nautodisable: 6\nwhitelist: []\n");
			server.start().await("check plugins if exist");
			server.await("A task of AntiVirus threw an exception");
			Files.writeString(server.data, TestServer.DB);
			server.type("av scanall");
			server.await("scan result");
		}
	}

	@Test
	void scanallBeforeAcceptUploadsNothing() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			server.type("av scanall");
			server.await("Please /av accept to allow upload plugins!");
			server.sync();
			assertFalse(server.printed("Scanning started"));
			assertFalse(server.data().has("testing"));
		}
	}

	@Test
	void acceptSetsItInTheConfig() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			server.type("av accept");
			server.await("The Plugin is now working!");
			assertTrue(Files.readString(server.config()).contains("accept: true"));
		}
	}

	@Test
	void reloadTakesUpAChangedConfig() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			// Swaps one default blocked command for /secret; after reload, a player typing /secret
			// must be blocked.
			server.editConfig("/command3", "/secret");
			server.type("av reload", "join Steve", "chat Steve /secret");
			server.await("Config reloaded!");
			server.await("[Steve] Command blocked!");
		}
	}

	@Test
	void helpShowsTheHelpPage() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			server.type("av help");
			server.await("help page!");
			for (String line : new String[] { "/av help", "/av scan [name]", "/av scanall", "/av info", "/gban [name] [reason]",
			        "/bans [name]" }) {
				server.await(line);
			}
		}
	}

	@Test
	void keyByAnOperatorIsSaved() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			// op makes the player an operator before joining; "chat" lines are sent to the server
			// as that player's messages.
			server.type("op Anna", "join Anna", "chat Anna /av key abc123");
			server.await("[Anna] [AntiVirus] Thanks! Key set!");
			assertTrue(Files.readString(server.config()).contains("key: abc123"));
		}
	}

	@Test
	void aPlayerWhoIsNoOperatorIsRefused() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			server.type("av accept", "join Steve");
			for (String command : new String[] { "/av info", "/av scan AntiVirus", "/av accept", "/av reload", "/av scanall" }) {
				server.type("chat Steve " + command);
				server.await("[Steve] [AntiVirus] You dont have permissions");
			}
			// gban and bans refuse with different wording from the av subcommands.
			for (String command : new String[] { "/gban Alex griefing", "/bans", "/bans Steve" }) {
				server.type("chat Steve " + command);
				server.await("[Steve] [AntiVirus] You are missing the permissions");
			}
			// For a non-operator, av key prints nothing, and the test checks the key never reaches
			// the config.
			server.type("chat Steve /av key abc123");
			server.sync();
			assertFalse(server.printed("Key set"));
			assertFalse(Files.readString(server.config()).contains("abc123"));
			// optJSONObject covers a data file that has no bans key; either way no ban may be
			// recorded.
			assertEquals(0, server.data().optJSONObject("bans") == null ? 0 : server.data().getJSONObject("bans").length());
		}
	}
}
