// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	// Bukkit's default for permissions that no plugin declares: operators have them
	boolean hasPermission(String name);

	String getName();

	boolean isOp();
}
