/*
 * Cancels commands and chat messages whose first word is on the config's blockedcommands or
 * blockchat list, for players without av.noblock, and kicks them too when kickonuseblocked is set.
 * Both handlers run at HIGHEST priority.
 */
package me.WelteRio.events;

import me.WelteRio.functions.Config;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class BlockChat implements Listener {

	@EventHandler(priority=EventPriority.HIGHEST)
	public void Command(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		String befehl = e.getMessage().split(" ")[0];
		// Commands match case-insensitively: "/Bukkit:PL reload" gives "/Bukkit:PL", which equals
		// "/bukkit:pl".
		if (Config.config.getList("blockedcommands").stream().anyMatch(c -> befehl.equalsIgnoreCase(String.valueOf(c)))) {
			if (!(p.hasPermission("av.noblock"))) {
				p.sendMessage("§cCommand blocked!");
				if (Config.config.getBoolean("kickonuseblocked") == true) {
					// The event is still cancelled below, after the kick.
					p.kickPlayer("§8[§eAntiVirus§8] \n \n §4§lYou used blocked commands!");
				}
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void Command(PlayerChatEvent e) {
		Player p = e.getPlayer();
		String befehl = e.getMessage().split(" ")[0];
		// Chat uses contains, so this match is case-sensitive: ".OP" is not blocked by ".op".
		if (Config.config.getList("blockchat").contains(befehl)) {
			if (!(p.hasPermission("av.noblock"))) {
				p.sendMessage("§cCommand blocked!");
				if (Config.config.getBoolean("kickonuseblocked") == true) {
					p.kickPlayer("§8[§eAntiVirus§8] \n \n §4§lYou used blocked commands!");
				}
				e.setCancelled(true);
			}
		}
	}
}
