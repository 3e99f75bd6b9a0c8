// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
	String getName();

	PluginDescriptionFile getDescription();

	File getDataFolder();

	Logger getLogger();

	PluginLoader getPluginLoader();

	boolean isEnabled();
}
