/*
 * Refuses a player at the login stage, before joining, when TestMCLeaks.isMCLeaksIP returns true
 * for the connecting address in numeric text form.
 */
package me.WelteRio.events;

import me.WelteRio.functions.TestMCLeaks;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class CheckMCLeaks implements Listener {

	@EventHandler
	public void checkMCLeaks(PlayerLoginEvent e) {
		if (TestMCLeaks.isMCLeaksIP(e.getAddress().getHostAddress())) {
			// The § pairs are Minecraft colour and format codes, and the newlines split the kick
			// screen into lines.
			e.disallow(PlayerLoginEvent.Result.KICK_OTHER, "§8[§aAntiVirus§8] \n \n §4§lMCLeaks accounts are not allowed here!");
		}
	}
}
