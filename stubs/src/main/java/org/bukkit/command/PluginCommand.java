// Stand-in for the Bukkit API of a Minecraft server: a command of a plugin's plugin.yml.
package org.bukkit.command;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin owner;
	private final List<String> aliases;
	private CommandExecutor executor;

	public PluginCommand(String name, List<String> aliases, Plugin owner) {
		super(name);
		this.aliases = aliases;
		this.owner = owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public boolean matches(String label) {
		return getName().equalsIgnoreCase(label) || aliases.contains(label.toLowerCase());
	}

	public void execute(CommandSender sender, String label, String[] args) {
		if (!owner.isEnabled()) {
			sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owner.getName()
			        + " - plugin is disabled.");
			return;
		}
		try {
			// Like Bukkit, an executor that returns false has the command's usage shown
			if (executor != null && !executor.onCommand(sender, this, label, args)) {
				// Always /name here; Bukkit would send a usage line set in plugin.yml.
				sender.sendMessage("/" + getName());
			}
		} catch (Throwable t) {
			owner.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", t);
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
	}
}
