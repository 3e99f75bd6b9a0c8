/*
 * Handles the antivirus command. Every subcommand runs only while Query.checkConnection reports
 * the remote service reachable; otherwise a maintenance message is sent. The first argument is
 * compared against each subcommand in a separate if, so at most one matches and an unknown one
 * sends nothing. info and scan show fields from the JSON that Query returns, or its error text.
 * accept and key write the config and save it, reload re-runs the setup, and scanall starts
 * Scanall on an async task once the accept flag is set. The method always returns true, so Bukkit
 * never prints the command's usage.
 */
package me.WelteRio.commands;

import me.WelteRio.AntiVirus;
import me.WelteRio.functions.ChatTools;
import me.WelteRio.functions.Config;
import me.WelteRio.functions.Query;
import me.WelteRio.functions.Scanall;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.json.JSONObject;

public class av implements CommandExecutor {
	public boolean onCommand(final CommandSender sender, final Command command, final String label,
	        final String[] args) {
		if (Query.checkConnection()) {
			// With no arguments only the two fixed lines are sent.
			if (args.length == 0) {
				ChatTools.sendMessage(sender, "AntiVirus v1.3 by PluginDev");
				ChatTools.sendMessage(sender, "https://antivirus.example");
			} else {
				if (args[0].equals("info")) {
					if (sender.hasPermission("av.info")) {
						final JSONObject json = Query.getInfo();
						// isNull is true when the key is missing or JSON null, so a reply without
						// an "error" key counts as success.
						if (json.isNull("error")) {
							ChatTools.sendMessage(sender, "");
							ChatTools.sendMessage(sender,
							        "/empty/Plugins: &e" + json.getInt("plugins"));
							ChatTools.sendMessage(sender,
							        "/empty/Testing: &e" + json.getInt("testing"));
							ChatTools.sendMessage(sender,
							        "/empty/DB-Version: &e" + json.getDouble("version"));
						} else {
							ChatTools.sendMessage(sender, "&c" + json.getString("error"));
						}
					} else {
						ChatTools.sendMessage(sender, "&cYou dont have permissions");
					}
				}
				// The length is checked before args[1] is read, so "/av scan" alone prints the
				// usage instead of failing on a missing index.
				if (args[0].equals("scan") && args.length < 2) {
					ChatTools.sendMessage(sender, "&c/av scan [name]");
				} else if (args[0].equals("scan")) {
					if (sender.hasPermission("av.scan")) {
						final JSONObject json = Query.getPlugin(args[1]);
						if (json.isNull("error")) {
							ChatTools.sendMessage(sender,
							        "/inline/scan of " + json.getString("name").replace(" ", ""));
							ChatTools.sendMessage(sender,
							        "/empty/Name: &e" + json.getString("name").replace(" ", ""));
							ChatTools.sendMessage(sender,
							        "/empty/Author: &e" + json.getString("author").replace(" ", ""));
							ChatTools.sendMessage(sender,
							        "/empty/Version: &e" + json.getString("version").replace(" ", ""));
							ChatTools.sendMessage(sender,
							        "/empty/Safe: &e" + json.getInt("safe"));
							ChatTools.sendMessage(sender,
							        "/empty/Permissions: &e" + json.getString("permissions"));
						} else {
							ChatTools.sendMessage(sender, "&c" + json.getString("error"));
						}
					} else {
						ChatTools.sendMessage(sender, "&cYou dont have permissions");
					}
				}
				if (args[0].equals("accept")) {
					if (sender.hasPermission("av.accept")) {
						ChatTools.sendMessage(sender, "Thanks you! The Plugin is now working!");
						// Sets the flag that scanall and the join reminder read, then saves it
						// through Config.
						Config.config.set("accept", true);
						Config.saveConfig();
					} else {
						ChatTools.sendMessage(sender, "&cYou dont have permissions");
					}
				}
				if (args[0].equals("reload")) {
					if (sender.hasPermission("av.reload")) {
						ChatTools.sendMessage(sender, "Config reloaded!");
						// setUpConfig is the same call onEnable makes, so reload re-runs that
						// setup.
						Config.setUpConfig();
					} else {
						ChatTools.sendMessage(sender, "&cYou dont have permissions");
					}
				}
				if (args[0].equals("help")) {
					ChatTools.sendMessage(sender, "/inline/help page!");
					ChatTools.sendMessage(sender, "/empty//av help &eThats this help page");
					ChatTools.sendMessage(sender,
					        "/empty//av scan [name] &eGive infomations of a plugin");
					ChatTools.sendMessage(sender,
					        "/empty//av scanall &escan/autodisable/upload all plugins");
					ChatTools.sendMessage(sender,
					        "/empty//av info &eShows infomations over the AV-DB Server");
					ChatTools.sendMessage(sender,
					        "/empty//gban [name] [reason] &eBan a player global");
					ChatTools.sendMessage(sender, "/empty//bans [name] &eSee bans from a Player");
				}
				// Guarded by isOp rather than a permission node; for a non-op both branches fail
				// and nothing is sent.
				if (args[0].equals("key") && sender.isOp() && args.length < 2) {
					ChatTools.sendMessage(sender, "&c/av key [key]");
				} else if (args[0].equals("key") && sender.isOp()) {
					ChatTools.sendMessage(sender, "&eThanks! Key set! MCWeb now working!");
					Config.config.set("key", args[1]);
					Config.saveConfig();
				}
				if (args[0].equals("scanall")) {
					// The accept flag is checked before the permission, so without acceptance even
					// permitted senders see only the accept hint.
					if (Config.config.getBoolean("accept")) {
						if (sender.hasPermission("av.scanall")) {
							ChatTools.sendMessage(sender, "Scanning started! Please wait a little time.");
							Bukkit.getScheduler().runTaskAsynchronously(AntiVirus.getInstance(),
							        new Runnable() {
								        @Override
								        public void run() {
									        // The scanning flag is read inside the async task just
									        // before starting, so a request made while a scan runs
									        // gets a refusal message.
									        if (!Scanall.scanning) {
										        Scanall.scanall(sender);
									        } else {
										        ChatTools.sendMessage(sender, "&cServer is already scanning!");
									        }
								        }
							        });
						} else {
							ChatTools.sendMessage(sender, "&cYou dont have permissions");
						}
					} else {
						ChatTools.sendMessage(sender, "&cPlease /av accept to allow upload plugins!");
						ChatTools.sendMessage(sender, "&cThe plugins are not to be uploaded can be set in the config!");
					}
				}
			}
		} else {
			ChatTools.sendMessage(sender, "&cSoory but the AnitVirus servers are in maintace!");
		}
		return true;
	}
}
