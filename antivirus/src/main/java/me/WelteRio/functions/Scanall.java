/*
 * Scans each loaded plugin that is not on the config whitelist. Each is looked up on the AV server
 * by its jar's MD5; unknown ones are uploaded, and known ones are grouped by their safe score of 1
 * to 6 and disabled on the main thread when the score reaches autodisable. Progress and a summary
 * go to the given sender. The static scanning flag is set for the whole run and cleared in
 * finally, and callers check it before starting.
 */
package me.WelteRio.functions;

import java.util.ArrayList;
import java.util.HashMap;

import me.WelteRio.AntiVirus;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.json.JSONObject;

public class Scanall {
	
	/**
	 * Read by the /av scanall task and by AutoScann to avoid starting a second scan.
	 */
	public static boolean scanning = false;

	public static void scanall(CommandSender sender) {
		
		scanning = true;
		try {
		
		ArrayList<Plugin> upload = new ArrayList<>();
		
		ChatTools.sendMessage(sender, "/empty/");
		ChatTools.sendMessage(sender, "/inline/check plugins if exist");
		HashMap<Plugin, JSONObject> plugins = new HashMap<>();
		
		for (Plugin pl : Bukkit.getPluginManager().getPlugins()) {

			if (Config.config.getList("whitelist").contains(pl.getName())) {
				// whitelisted plugins are skipped
			} else {
				JSONObject json = Query.getPlugin(pl.getName());
				// getBoolean throws if "exist" is absent, as in the error-only objects getPlugin
				// returns on failure; the exception ends the scan and finally clears the flag.
				if (!json.getBoolean("exist")) {
					ChatTools.sendMessage(sender, "/empty/&7" + pl.getName() + " not found!");
					upload.add(pl);
				} else {
					ChatTools.sendMessage(sender, "/empty/" + secretcolor.get_color(json.getInt("safe")) + pl.getName() + " found!");
					plugins.put(pl, json);
					// With autodisable at 6, a plugin scored 6 is disabled and one scored 5 stays
					// enabled.
					if (json.getInt("safe") >= Config.config.getInt("autodisable")) {
						ChatTools.sendMessage(sender, "/empty/" + secretcolor.get_color(json.getInt("safe")) + pl.getName() + " DISABLED!");
						// Disabling is scheduled on the main thread because this scan runs on an
						// async thread.
						Bukkit.getScheduler().runTask(AntiVirus.getInstance(), new Runnable() {
							public void run() {
								Bukkit.getPluginManager().getPlugin(pl.getName()).getPluginLoader().disablePlugin(pl);
							}
						});
					}
					
				}
			}
		}
		
		String note1 = "";
		String note2 = "";
		String note3 = "";
		String note4 = "";
		String note5 = "";
		String note6 = "";
		String up = "";
		
		ChatTools.sendMessage(sender, "/empty/");
		ChatTools.sendMessage(sender, "/inline/upload plugins they not exist");
		
		for (Plugin pl : upload) {
			
			// Only uploads that did not return the string "Error" are listed.
			if (!"Error".equals(Query.upload_plugin(pl.getName()))) {
				up += pl.getName() + ", ";
				ChatTools.sendMessage(sender, "/empty/" + pl.getName() + " uploaded!");
			}
		}
		
		for (Plugin pl : plugins.keySet()) {
			JSONObject json = plugins.get(pl);
			
			// Each name goes into the bucket for its score, with a trailing ", " as in "A, B, "; a
			// score outside 1 to 6 lands in no bucket.
			if (json.getInt("safe") == 1) {
				note1 += pl.getName() + ", ";
			}
			
			if (json.getInt("safe") == 2) {
				note2 += pl.getName() + ", ";
			}
			
			if (json.getInt("safe") == 3) {
				note3 += pl.getName() + ", ";
			}
			
			if (json.getInt("safe") == 4) {
				note4 += pl.getName() + ", ";
			}
			
			if (json.getInt("safe") == 5) {
				note5 += pl.getName() + ", ";
			}
			
			if (json.getInt("safe") == 6) {
				note6 += pl.getName() + ", ";
			}
		}
		
		ChatTools.sendMessage(sender, "/empty/");
		ChatTools.sendMessage(sender, "/inline/scan result");
		
		ChatTools.sendMessage(sender, "/empty/&aNote1: " + note1);
		ChatTools.sendMessage(sender, "/empty/&2Note2: " + note2);
		ChatTools.sendMessage(sender, "/empty/&eNote3: " + note3);
		ChatTools.sendMessage(sender, "/empty/&6Note4: " + note4);
		ChatTools.sendMessage(sender, "/empty/&cNote5: " + note5);
		ChatTools.sendMessage(sender, "/empty/&4Note6: " + note6);
		ChatTools.sendMessage(sender, "/empty/");
		ChatTools.sendMessage(sender, "/empty/&8Uploaded: " + up);
		ChatTools.sendMessage(sender, "/empty/&8Please wait a little time before rescanning all uploaded plugins gave been classified to check");

		} finally {
			scanning = false;
		}
	}
}
