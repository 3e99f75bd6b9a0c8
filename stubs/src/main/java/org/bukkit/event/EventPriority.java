// Stand-in for the Bukkit API of a Minecraft server: only the members the plugin calls.
package org.bukkit.event;

// Handlers are called in this order, lowest first
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
