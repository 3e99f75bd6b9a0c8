/*
 * Tests global bans kept in the AV data file under each player's offline UUID. gban adds a LOCAL
 * record and kicks the player, bans lists a player's records, and at login a player is refused for
 * a ban from this server, any GLOBAL ban, or more bans than maxglobalbans.
 */
package me.WelteRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class BanIT {

	/**
	 * One ban record as JSON text with the type, reason, who and server fields that bans and login
	 * read.
	 */
	private static String ban(String type, String reason, String who, String server) {
		return "{\"type\": \"" + type + "\", \"reason\": \"" + reason + "\", \"who\": \"" + who + "\", \"server\": \"" + server + "\"}";
	}

	private static String bans(String name, String... bans) {
		// The key is TestServer.uuid(name), the same offline UUID the server gives that player.
		return "\"" + TestServer.uuid(name) + "\": [" + String.join(", ", bans) + "]";
	}

	/**
	 * Builds a whole data file with maintenance off and the given players' ban lists.
	 */
	private static String db(String... bans) {
		return "{\"version\": \"1.3\", \"maintace\": false, \"bans\": {" + String.join(", ", bans) + "}}";
	}

	@Test
	void gbanRecordsTheBanAndBansAndKicksThePlayerHere() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			server.type("join Steve", "gban Steve fly+xray");
			server.await("Player has banned global and local!");
			server.await("Steve was kicked: [AntiVirus]     You are banned!");
			JSONObject ban = server.data().getJSONObject("bans").getJSONArray(TestServer.uuid("Steve")).getJSONObject(0);
			// A ban from the console records who as CONSOLE, type LOCAL and server as this
			// server's ":25565", an empty host with the default port.
			assertEquals("LOCAL fly+xray CONSOLE :25565",
			        ban.get("type") + " " + ban.get("reason") + " " + ban.get("who") + " " + ban.get("server"));
			server.type("join Steve");
			server.await("Steve could not log in");
		}
	}

	@Test
	void gbanNeedsANameAReasonAKnownPlayerAndBansOnce() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			// The player joins and quits so the server knows him; gban must then work while he is
			// offline.
			server.type("join Steve", "quit Steve", "gban");
			server.await("/gban [name] [reason]");
			server.type("gban Steve");
			server.await("Please enter a reason!");
			// A two-letter reason is refused just as a missing one is.
			server.type("gban Steve ab");
			server.await("Please enter a reason!");
			server.type("gban Nobody griefing");
			server.await("Player not found!");
			// The second gban of the same player is refused, leaving exactly one record and one
			// key under bans.
			server.type("gban Steve griefing", "gban Steve spamming");
			server.await("Player has banned global and local!");
			server.await("You can ban player only once!");
			assertEquals(1, server.data().getJSONObject("bans").getJSONArray(TestServer.uuid("Steve")).length());
			assertEquals(1, server.data().getJSONObject("bans").length());
		}
	}

	@Test
	void bansListsThePlayersBans() throws Exception {
		// Bans recorded on other servers are listed by type, reason and who; the player's own list
		// and the console's list both show them.
		String db = db(bans("Alex", ban("LOCAL", "griefing", "Admin", "other.example:25565"), ban("LOCAL", "spam", "Mod", "third.example:25565")));
		try (TestServer server = new TestServer(db).start()) {
			server.type("op Alex", "join Alex");
			server.await("Alex joined the game");
			server.type("chat Alex /bans");
			server.await("[Alex] [AntiVirus] Your global bans:");
			server.await("[Alex] - LOCAL for griefing from Admin");
			server.await("[Alex] - LOCAL for spam from Mod");
			server.type("bans Alex");
			server.await("Alex global bans:");
			server.await("- LOCAL for spam from Mod");
			// A player who has played but has no bans entry gets the zero-bans message.
			server.type("join Bob", "bans Bob");
			server.await("Yaay the player has 0 bans!");
		}
	}

	@Test
	void bansFromTheConsoleNeedsAKnownName() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			server.type("bans");
			server.await("/bans [name]");
			// A name that never joined is refused before any lookup.
			server.type("bans Nobody");
			server.await("The player has never played on this server!");
		}
	}

	@Test
	void loginTellsAboutBansAndBanHintsAtGlobalBan() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			server.type("join Steve");
			server.await("[Steve] [AntiVirus] You dont have bans!");
			server.await("Steve joined the game");
			server.type("chat Steve /ban Alex");
			server.await("[Steve] [AntiVirus] You can ban the player from other server with global ban!");
			server.await("[Steve] [AntiVirus] /gban [name] [reason]");
		}
	}

	@Test
	void loginIsRefusedByBansHereGlobalBansAndTooManyBans() throws Exception {
		// Five bans match the default maxglobalbans of 5 and still let the player in; a sixth goes
		// over the limit.
		String[] five = new String[5];
		for (int i = 0; i < 5; i++) {
			five[i] = ban("LOCAL", "reason" + i, "Admin", "server" + i + ".example:25565");
		}
		String six = ban("LOCAL", "reason5", "Admin", "server5.example:25565");
		String db = db(bans("Here", ban("LOCAL", "griefing", "CONSOLE", ":25565")),
		        bans("Global", ban("GLOBAL", "hacking", "AntiVirus team", "")),
		        bans("Five", five), bans("Six", String.join(", ", five), six),
		        bans("PluginDev", ban("GLOBAL", "hacking", "AntiVirus team", "")));
		try (TestServer server = new TestServer(db).start()) {
			server.type("join Here");
			server.await("Here could not log in: [AntiVirus]     You are banned!");
			server.type("join Global");
			server.await("The player Global has a GLOBAL ban!");
			server.await("Global could not log in");
			server.type("join Six");
			server.await("The Player Six has 6 global bans the maximum from the server is 5 !");
			server.await("Six could not log in");
			server.type("join Five");
			server.await("The Player Five has 5 global bans the maximum from the server is 5 !");
			server.await("Five joined the game");
			server.type("join PluginDev");
			server.await("PluginDev joined the game");
			assertFalse(server.printed("[PluginDev] [AntiVirus]"));
		}
	}
}
