// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

/**
 * Holds a plugin's jar, plugin.yml, logger, commands and enabled flag; unlike Bukkit, setEnabled
 * only sets the flag, and PluginManager calls onEnable and onDisable itself.
 */
public abstract class JavaPlugin implements Plugin {
	private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
	private PluginDescriptionFile description;
	private File file;
	private Logger logger;
	private boolean enabled;

	// Called by the server once it has created the plugin from its jar
	public final void init(File file, PluginDescriptionFile description) {
		this.file = file;
		this.description = description;
		this.logger = Logger.getLogger(description.getName());
		if (description.getCommands() != null) {
			for (Map.Entry<String, Map<String, Object>> c : description.getCommands().entrySet()) {
				Object aliases = c.getValue() == null ? null : c.getValue().get("aliases");
				List<String> names = new ArrayList<>();
				if (aliases instanceof List) {
					for (Object alias : (List<?>) aliases) {
						names.add(alias.toString().toLowerCase());
					}
				} else if (aliases != null) {
					names.add(aliases.toString().toLowerCase());
				}
				commands.put(c.getKey(), new PluginCommand(c.getKey(), names, this));
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	protected File getFile() {
		return file;
	}

	public File getDataFolder() {
		return new File(file.getParentFile(), getName());
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Exact, case-sensitive key; Bukkit lowercases the name first.
	 */
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public Collection<PluginCommand> getCommands() {
		return commands.values();
	}

	public String getName() {
		return description.getName();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public PluginLoader getPluginLoader() {
		return Bukkit.getPluginManager();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
