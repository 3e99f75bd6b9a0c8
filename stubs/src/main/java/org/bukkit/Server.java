// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public class Server {
	public PluginManager getPluginManager() {
		return Bukkit.getPluginManager();
	}
}
