// Stand-in for the Bukkit API and the Minecraft server behind it: the server's players, plugins,
// scheduler and console, with only the members the plugin calls. standin.MinecraftServer runs it.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Keeps players in one map by exact name and answers the static calls from it; unlike Bukkit,
 * getPlayer wants the exact, case-sensitive name where Bukkit also takes the start of a name in
 * any case, and online mode and port are fixed values.
 */
public final class Bukkit {
	private static final Server server = new Server();
	private static final PluginManager pluginManager = new PluginManager();
	private static final BukkitScheduler scheduler = new BukkitScheduler();
	private static final Map<String, Player> players = new ConcurrentHashMap<>();
	private static final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print(message);
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}

		public boolean isOp() {
			return true;
		}
	};

	// Console output: colour codes left out
	public static synchronized void print(String text) {
		System.out.println(text.replaceAll("\u00a7.", "").replace('\n', ' '));
	}

	public static boolean getOnlineMode() {
		return true;
	}

	public static String getIp() {
		return "";
	}

	public static int getPort() {
		return 25565;
	}

	public static String getVersion() {
		return "stand-in (MC: 1.8.8)";
	}

	public static void broadcastMessage(String message) {
		for (Player p : getOnlinePlayers()) {
			p.sendMessage(message);
		}
		console.sendMessage(message);
	}

	public static CommandSender getConsoleSender() {
		return console;
	}

	public static Collection<Player> getOnlinePlayers() {
		Collection<Player> online = new ArrayList<>();
		for (Player p : players.values()) {
			if (p.isOnline()) {
				online.add(p);
			}
		}
		return online;
	}

	public static Player getPlayer(String name) {
		Player p = players.get(name);
		return p != null && p.isOnline() ? p : null;
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return players.computeIfAbsent(name, Player::new);
	}

	public static OfflinePlayer getOfflinePlayer(UUID uuid) {
		for (Player p : players.values()) {
			if (p.getUniqueId().equals(uuid)) {
				return p;
			}
		}
		return new OfflinePlayer(uuid);
	}

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}
}
