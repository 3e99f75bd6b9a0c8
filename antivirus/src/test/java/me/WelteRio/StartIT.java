/*
 * Tests start-up: the plugin enables without exceptions, extracts its libraries, writes a default
 * config, fills a missing version into an existing config, and leaves a config it cannot parse
 * untouched.
 */
package me.WelteRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartIT {

	@Test
	void enablesWithItsLibrariesAndDefaultConfig() throws Exception {
		try (TestServer server = new TestServer(TestServer.DB).start()) {
			// av info reads JSON through org.json, which only the extracted libraries hold
			server.type("av info");
			server.await("Plugins: 0");
			// Eleven files are expected in the libs folder after start.
			assertEquals(11, server.dir.resolve("plugins/AntiVirus/libs").toFile().list().length);
			assertTrue(server.output().contains("Enabling AntiVirus v1.3"));
			assertFalse(server.output().contains("Exception"), server.output());
			String config = Files.readString(server.config());
			// Lines of the default config whose values other tests rely on, such as accept false,
			// the autodisable of 6 and maxglobalbans 5.
			for (String line : List.of("autoscan: 6", "autodisable: 6", "accept: false", "- plugin1", "- /bukkit:pl",
			        "- .op", "- PluginDev", "kickonuseblocked: true", "maxglobalbans: 5", "version: '1.3'")) {
				assertTrue(config.contains(line), line);
			}
		}
	}

	@Test
	void aConfigWithoutVersionIsTakenUpAndABrokenOneIsLeftAlone() throws Exception {
		TestServer server = new TestServer(TestServer.DB);
		try (server) {
			// A config without version must get "version: '1.3'" added and keep its own values.
			server.writeConfig("accept: true\nautoscan: 6\n");
			server.start().type("av");
			server.await("AntiVirus v1.3 by PluginDev");
			assertTrue(Files.readString(server.config()).contains("version: '1.3'"));
			assertTrue(Files.readString(server.config()).contains("accept: true"));
		}
		TestServer broken = new TestServer(TestServer.DB);
		try (broken) {
			// Invalid YAML is reported as a config error and the file stays exactly as written.
			broken.writeConfig("accept: [true\n");
			broken.start().await("Config Error!");
			assertEquals("accept: [true\n", Files.readString(broken.config()));
		}
	}
}
