// Stand-in for a Minecraft server: loads and enables plugins/*.jar, then reads console lines. A line
// is a plugin command as typed in a server console, or acts for a player: join NAME [IP], op NAME,
// chat NAME TEXT (a TEXT that starts with / is that player's command), quit NAME; stop ends it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class MinecraftServer {
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, "UTF-8"));
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		Bukkit.getScheduler().callSync(() -> Bukkit.getPluginManager().loadPlugins(new File("plugins")));
		Bukkit.print("Done! Type a plugin command, join NAME [IP], op NAME, chat NAME TEXT, quit NAME or stop");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String typed = line.trim();
			if (!typed.isEmpty()) {
				Bukkit.getScheduler().callSync(() -> console(typed));
			}
		}
		Bukkit.getScheduler().callSync(() -> Bukkit.getPluginManager().disablePlugins());
		Bukkit.print("Server stopped");
		System.exit(0);
	}

	static void console(String line) {
		String[] words = line.split(" ", 3);
		if (words.length < 2 || !Arrays.asList("join", "op", "quit", "chat").contains(words[0])) {
			dispatch(Bukkit.getConsoleSender(), line);
			return;
		}
		Player player = (Player) Bukkit.getOfflinePlayer(words[1]);
		if (words[0].equals("join")) {
			join(player, words.length > 2 ? words[2] : "127.0.0.1");
		} else if (words[0].equals("op")) {
			player.setOp(true);
			Bukkit.print("Made " + player.getName() + " a server operator");
		} else if (!player.isOnline()) {
			Bukkit.print(player.getName() + " is not online");
		} else if (words[0].equals("quit")) {
			// Unlike a real Bukkit server, which fires a PlayerQuitEvent when a player leaves,
			// this stub only marks the player offline and fires no event.
			player.setOnline(false);
			Bukkit.print(player.getName() + " left the game");
		} else if (words.length > 2 && words[2].startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, words[2]);
			Bukkit.getPluginManager().callEvent(event);
			if (!event.isCancelled()) {
				dispatch(player, words[2].substring(1));
			}
		} else if (words.length > 2) {
			PlayerChatEvent event = new PlayerChatEvent(player, words[2]);
			Bukkit.getPluginManager().callEvent(event);
			if (!event.isCancelled()) {
				Bukkit.broadcastMessage("<" + player.getName() + "> " + words[2]);
			}
		}
	}

	static void join(Player player, String ip) {
		if (player.isOnline()) {
			Bukkit.print(player.getName() + " is already online");
			return;
		}
		PlayerLoginEvent login;
		try {
			login = new PlayerLoginEvent(player, InetAddress.getByName(ip));
		} catch (Exception e) {
			Bukkit.print("Not an address: " + ip);
			return;
		}
		if (player.isBanned()) {
			login.disallow(PlayerLoginEvent.Result.KICK_BANNED, "You are banned from this server.");
		}
		Bukkit.getPluginManager().callEvent(login);
		if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
			Bukkit.print(player.getName() + " could not log in: " + login.getKickMessage());
			return;
		}
		player.setOnline(true);
		// The join line is printed before PlayerJoinEvent and built without a join message. A real
		// Bukkit server broadcasts the event's join message after the event, so plugins there can
		// change or clear it.
		Bukkit.print(player.getName() + " joined the game");
		Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
	}

	static void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		PluginCommand command = Bukkit.getPluginManager().getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}
}
