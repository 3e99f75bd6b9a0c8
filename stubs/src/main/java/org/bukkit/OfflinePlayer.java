// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit;

import java.util.UUID;

// A player the server knows by UUID; an online one is a Player
public class OfflinePlayer {
	private final UUID uuid;
	private boolean op;
	private boolean online;
	private boolean playedBefore;
	private boolean banned;

	/**
	 * Bukkit's OfflinePlayer is an interface; this stub makes it a class.
	 */
	public OfflinePlayer(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
		playedBefore |= online;
	}

	// True once the player has joined this server
	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}
}
