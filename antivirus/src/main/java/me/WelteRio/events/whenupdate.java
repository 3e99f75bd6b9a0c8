/*
 * Reacts to each player joining. For one fixed player name, a broadcast and the version line are
 * sent, but only while the server runs in online mode. Operators also get the update notes when
 * the update flag is set. They then get the result of an async request to the AV database, whose
 * reply decides the new-version and maintenance notices. The accept reminder depends only on the
 * config.
 */
package me.WelteRio.events;

import java.io.IOException;

import me.WelteRio.AntiVirus;
import me.WelteRio.functions.Config;
import me.WelteRio.functions.JsonReader;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class whenupdate implements Listener {
	@EventHandler
	public void whenupdate(final PlayerJoinEvent e) {
		final Player p = e.getPlayer();
		// Online mode is required so that the name belongs to an authenticated account.
		if (p.getName().equals("PluginDev") && Bukkit.getOnlineMode()) {
			Bukkit.broadcastMessage("§e§lThe programmer from the plugin antivirus has entered the server");
			Bukkit.broadcastMessage("§e§lHe says he comes in peace");
			p.sendMessage("Version: " + AntiVirus.version);
		}
		if (p.isOp()) {
			if (AntiVirus.update) {
				p.sendMessage("§a§lAntiVirus was updatet!");
				p.sendMessage("§eThe message disappears after a restart.");
				p.sendMessage("§e§lWhat is new?");
				p.sendMessage("§e- Bug fix!");
				p.sendMessage("§e- This message is received only if an update has been carried out!");
				p.sendMessage("§e- Add test ban!");
			}
			// The AV server is asked off the main thread, which a slow one would hold up
			Bukkit.getScheduler().runTaskAsynchronously(AntiVirus.getInstance(), new Runnable() {
				@Override
				public void run() {
					// Starts empty, so if the request fails the version and maintenance checks
					// find nothing and only the accept reminder can still appear.
					JSONObject json = new JSONObject();
					try {
						json = JsonReader.getJson("http://avdb.example/query_v2.php");
					} catch (JSONException | IOException e1) {
						p.sendMessage("§c§lSoory but i cant reach the AV Server!");
					}
					if (json.has("version") && !json.get("version").equals(AntiVirus.version)) {
						p.sendMessage("§e§lNew version for AntiVirus!");
						p.sendMessage("§e§lPlease reload or restart you server 2 times!");
						p.sendMessage("§e§lThanks!");
					}
					// optBoolean gives false when the key is missing, so the notice appears only
					// when the server sets it true.
					if (json.optBoolean("maintace")) {
						p.sendMessage("§c§lSoory but the AnitVirus servers are in maintace!");
					}
					// Read from the config on every join, so the reminder stops once accept has
					// been set to true.
					if (!Config.config.getBoolean("accept")) {
						p.sendMessage("§ePlease accept that AntiVirus uploading your Plugins to a secret server.");
						p.sendMessage("§eAfter checking the plugins from the antivirus server deleted again.");
						p.sendMessage("§eIf you do not agree, the plugin will not work.");
						p.sendMessage("§e/av accept");
					}
				}
			});
		}
	}
}
