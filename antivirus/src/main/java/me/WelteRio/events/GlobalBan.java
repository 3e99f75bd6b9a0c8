/*
 * Guards logins with the AV server's global ban list. Unless the player's name is in the
 * whitelistglobalban config list, a login is refused for a server-level ban, for any ban of type
 * GLOBAL, or when the ban count exceeds maxglobalbans. Each static helper makes one POST through
 * Query.send, splits the reply on '//', and takes the first field as the answer; getBans returns
 * all fields. A separate handler points players who type /ban to the /gban command.
 */
package me.WelteRio.events;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.WelteRio.functions.Config;
import me.WelteRio.functions.Query;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class GlobalBan implements Listener {
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void globalban(PlayerLoginEvent e) {
		Player p = e.getPlayer();
		// The exact player name, not the UUID, is matched against the configured list.
		if(!Config.config.getList("whitelistglobalban").contains(p.getName())) {
		if(isBanned(p.getUniqueId())) {
			
			/*
			 * globallban found 
			 */
			if(!isBannedFromServer(p.getUniqueId())) {
				p.sendMessage("");
				p.sendMessage("§8[§aAntiVirus§8] §aYour bans:");
				List bans = getBans(p.getUniqueId());
				int ban = 0;

				// each ban is stored as three entries: type, reason, origin
				for(int i = 0; i < bans.size();i=i+3) {

					// The reply must hold a multiple of three fields, or get(i + 1) and get(i + 2)
					// run past the end. For example, ['GLOBAL','grief','srv1'] prints one line
					// and, being GLOBAL, disallows the login.
					p.sendMessage("§a- " + bans.get(i) + " for §a" + bans.get(i + 1) + " §afrom §a" + bans.get(i + 2));
					if(bans.get(i).equals("GLOBAL")) {
						e.disallow(PlayerLoginEvent.Result.KICK_BANNED, "§8[§aAntiVirus§8] \n \n §4§lYou are banned! \n \n §a§lUnban and more infomations §awww.av-plugin.example");
						Bukkit.broadcastMessage("§8[§aAntiVirus§8] §aThe player §a" + p.getName() + "§a has a GLOBAL ban!");
					}
					// ban counts entries, not fields: a reply of 6 fields gives 2.
					ban++;
				}
				// At or below the limit the login goes through unless a GLOBAL entry already
				// disallowed it; with a limit of 5, 6 bans kick and 5 do not.
				if(Config.config.getInt("maxglobalbans") >= ban) {
					Bukkit.broadcastMessage("§8[§aAntiVirus§8] §aThe Player §a" + p.getName() + "§a has §c" + ban + " §aglobal bans the maximum from the server is §c" + Config.config.getInt("maxglobalbans") + "§a !");
					p.sendMessage("");

				}else
				{
					Bukkit.broadcastMessage("§8[§aAntiVirus§8] §aThe Player §a" + p.getName() + "§a has §c" + ban + " §aglobal bans the maximum from the server is §c" + Config.config.getInt("maxglobalbans") + "§a !");
					e.disallow(PlayerLoginEvent.Result.KICK_BANNED, "§8[§aAntiVirus§8] \n \n §4§lYou are banned! \n \n §a§lUnban and more infomations §awww.av-plugin.example");
				}

			}else
			{
				e.disallow(PlayerLoginEvent.Result.KICK_BANNED, "§8[§aAntiVirus§8] \n \n §4§lYou are banned! \n \n §a§lUnban and more infomations §awww.av-plugin.example");
			}
		}else
		{
			p.sendMessage("§8[§aAntiVirus§8] §aYou dont have bans! ʘ‿ʘ");
		}
	}else
	{
		// Whitelisted players still trigger the globalban query, which also reports this server's
		// address, but its result is ignored.
		isBanned(p.getUniqueId());
	}

	}
	
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void Command(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		// Only the first word is compared, so '/ban Steve' matches while '/minecraft:ban' does
		// not; the command itself still runs.
		String befehl = e.getMessage().split(" ")[0];
		if(befehl.equals("/ban")) {
			p.sendMessage("§8[§aAntiVirus§8] §aYou can ban the player from other server with global ban!");
			p.sendMessage("§8[§aAntiVirus§8] §a/gban [name] [reason]");
		}
	}
	
	
	/**
	 * Return boolean if global banned!
	 */
	public static boolean isBanned(UUID uuid) {
		OfflinePlayer p = Bukkit.getOfflinePlayer(uuid);
		// The request also carries this server's address and whether the player is op.
		String back = Query.send("q=globalban&a=" + uuid + "&b=" + Bukkit.getIp() + ":" + Bukkit.getPort() + "&c="  + p.isOp());
		ArrayList<String> info = new ArrayList<String>(Arrays.asList(back.split("//")));
		System.out.println(info.get(0));
		// Any first field other than '0' counts as banned, including the 'Error' that Query.send
		// returns on failure.
		if(info.get(0).equals("0")) {
			
		
		return false; 
		/**
		 * Not banned global!
		 */
	} else {
		return true;
		/**
		 * Player banned globaly
		 */
	}
	}
	
	
	/**
	 * Return boolean if on this server banned!
	 */
	public static boolean isBannedFromServer(UUID uuid) {
		Bukkit.getOfflinePlayer(uuid);
		String back = Query.send("q=isbanned&a=" + uuid + "&b=" + Bukkit.getIp() + ":" + Bukkit.getPort());
		ArrayList<String> info = new ArrayList<String>(Arrays.asList(back.split("//")));
		// Only an exact 'true' counts, so a failed request means the player is not banned here.
		if(info.get(0).equals("true")) {
			return true;
			/**
			 * Spieler auf Serverebanned
			 */
		}else {
			return false;
			/**
			 * Spieler nicht auf Server gebaned!
			 */
		}
	}
	
	
	/**
	 * Array aka List of Bans
	 */
	
	public static List getBans(UUID uuid) {
		// Returns the raw split reply; a failed request yields the single field 'Error'.
		String back = Query.send("q=getbans&a=" + uuid);
		ArrayList<String> info = new ArrayList<String>(Arrays.asList(back.split("//")));
		return info;
	}
	
	/**
	 * Return true because no error's
	 */
	public static boolean banPlayer(UUID uuid, String reason, String from) {
		
		Bukkit.getOfflinePlayer(uuid);
		// Only the reason is URL-encoded; from is sent as given. Only the reply 'error' gives
		// false, so any other reply, including the 'Error' Query.send returns on failure, gives
		// true.
		String back = Query.send("q=setban&a=" + uuid + "&b=" + Bukkit.getIp() + ":" + Bukkit.getPort() + "&c=" + from + "&d=" + URLEncoder.encode(reason));
		if(back.equals("error")) {
			return false;
		}else {
			return true;
		}
	}
	
}
