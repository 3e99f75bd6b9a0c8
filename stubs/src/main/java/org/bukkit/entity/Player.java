// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
	private final String name;

	// One UUID per name, the same every run
	public Player(String name) {
		super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		Bukkit.print("[" + name + "] " + message);
	}

	/**
	 * Only op counts; Bukkit also checks granted permissions.
	 */
	public boolean hasPermission(String permission) {
		return isOp();
	}

	public void kickPlayer(String message) {
		setOnline(false);
		Bukkit.print(name + " was kicked: " + message);
	}
}
