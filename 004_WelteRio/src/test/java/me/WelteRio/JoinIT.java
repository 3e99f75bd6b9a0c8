package me.WelteRio;

import org.junit.jupiter.api.Test;

class JoinIT {

	@Test
	void operatorsAreToldOfUpdatesMaintenanceAndAcceptAndPluginDevIsGreeted() throws Exception {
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
}
