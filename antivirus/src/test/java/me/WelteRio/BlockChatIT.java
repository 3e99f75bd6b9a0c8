/*
 * Tests command blocking. A non-operator who types a command from the default blocked list, in any
 * letter case, or chat starting with a blocked prefix such as .op, is told it is blocked and is
 * kicked, and the chat line is never broadcast. Operators pass through to normal handling, and
 * setting kickonuseblocked to false keeps the refusal but drops the kick.
 */
package me.WelteRio;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class BlockChatIT {

	@Test
	void blockedCommandsAndChatAreRefusedAndKicked() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			server.type("join Steve", "join Alex", "chat Steve /bukkit:pl");
			server.await("[Steve] Command blocked!");
			server.await("Steve was kicked: [AntiVirus]     You used blocked commands!");
			server.type("chat Alex .op now");
			server.await("[Alex] Command blocked!");
			server.await("Alex was kicked");
			// "<name>" would start the broadcast chat line; its absence shows the message was held
			// back.
			assertFalse(server.printed("<Alex>"));
			server.type("join Bob", "chat Bob /BUKKIT:PL");
			server.await("[Bob] Command blocked!");
		}
	}

	@Test
	void operatorsGoThroughAndKickingCanBeTurnedOff() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			server.type("op Anna", "join Anna", "join Steve", "chat Anna /bukkit:pl");
			// The operator's command reaches the server and gets its normal unknown-command reply.
			server.await("[Anna] Unknown command");
			assertFalse(server.printed("Command blocked!"));
			server.editConfig("kickonuseblocked: true", "kickonuseblocked: false");
			server.type("av reload", "chat Steve /bukkit:pl", "chat Steve +abc");
			server.sync();
			server.await("[Steve] Command blocked!");
			// After the reload there must be no kick, no broadcast of "+abc" and no
			// unknown-command reply for the blocked command.
			assertFalse(server.printed("kicked") || server.printed("<Steve> +abc") || server.printed("[Steve] Unknown command"));
		}
	}
}
