/*
 * Handles the antivirus command by switching on the first argument: with no argument it prints a
 * banner, and each subcommand checks its own permission before it replies or acts. The info and
 * scan subcommands turn a reply from query.send or plugin.getplugin_name into lines of text. The
 * accept and reload subcommands change the plugin's config through main.getInstance(). The scanall
 * subcommand only runs after accept has stored true under the accept key, and it hands the scan to
 * an asynchronous task so the command returns at once.
 */
package me.welterio.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welterio.functions.plugin;
import me.welterio.functions.query;
import me.welterio.functions.secretcolor;
import me.welterio.main;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class av implements CommandExecutor {

	// Das Konzifiert einfach das wir es als einen CMD nutzen.
	@SuppressWarnings("unchecked")
	public boolean onCommand(final CommandSender sender, Command cmd, String label, String[] args)
	{
		// With no arguments the banner is shown to anyone, without a permission check.
		if (args.length == 0)
		{
			sender.sendMessage("");
			sender.sendMessage("§eAntiVirus 0.2.2 for Minecraft from ExampleDev");
			sender.sendMessage("");
		} else
		{
			if (args[0].equals("help"))
			{
				if (sender.hasPermission("av.help"))
				{
					sender.sendMessage("");
					sender.sendMessage("§e/av help - §aCalls up the help page.");
					sender.sendMessage("§e/av scan [Name] - §aChecks a particular plug-in.");
					sender.sendMessage("§e/av scanall - §aScans all plug-ins on the server.");
					sender.sendMessage("§e/av info - §aDisplays information"); 
					sender.sendMessage("§e/av reload - §aReload config"); 
					sender.sendMessage("");
				} else
				{
					sender.sendMessage("§cYou are missing the permissions");
				}
			} else if (args[0].equals("accept"))
			{
				if (sender.hasPermission("av.accept"))
				{
					sender.sendMessage("§eThanks you! Now you can scan plugins with /av scanall");
					sender.sendMessage("§eor wait for the next autoscan");
					main.getInstance().getConfig().set("accept", true);
					main.getInstance().saveConfig();
				} else
				{
					sender.sendMessage("§cYou are missing the permissions");
				}
			} else if (args[0].equals("reload"))
			{
				if (sender.hasPermission("av.reload"))
				{
					sender.sendMessage("");
					sender.sendMessage("§eConfig reloaded!");
					sender.sendMessage("");
					main.getInstance().reloadConfig();
				} else
				{
					sender.sendMessage("§cYou are missing the permissions");
				}	
			}
			else if (args[0].equals("info"))
			{
				String back = query.send("q=info");
				
				// The reply is split on '//' into positional fields; a first field of Error means
				// the query failed, otherwise fields 0, 1 and 2 are printed.
				List<String> info = new ArrayList<String>(Arrays.asList(back.split("//")));
				 if (!info.get(0).equals("Error"))
				 {
					 sender.sendMessage("");
					 sender.sendMessage("§ePlugins: §a" + info.get(0));
					 sender.sendMessage("§eTesting: §a" + info.get(1));
					 sender.sendMessage("§eDB-Version: §a" + info.get(2));
					 sender.sendMessage("");
				 } else
				 {
					 sender.sendMessage("Failed to connect with the AV Server!");
					 // Returning false, unlike the other branches, makes Bukkit also send the
					 // command's usage text from plugin.yml.
					 return false;
				 }
				
			}
			else if (args[0].equals("scan"))
			{
				if (sender.hasPermission("av.scan"))
				{
					if (args.length == 2)
					{
						// Fields are read by position: 0 is the name, 5 the installed version and
						// 6 the checksum, with 2 to 4 taken from the database reply or set to
						// nicht gefunden.
						List<String> info = plugin.getplugin_name(args[1]);
						if (!info.get(0).equals("Error"))
						{
							sender.sendMessage("");
							sender.sendMessage("§eName: §a" + info.get(0));
							sender.sendMessage("§eInstalled version: §a" + info.get(5));
							sender.sendMessage("§eMD5: §a" + info.get(6));
							// getplugin_name puts nicht gefunden at index 2 in three cases: the
							// database answered none, hashing failed, or no plugin of that name is
							// loaded. All three show the not-found text.
							if (info.get(2).equals("nicht gefunden"))
							{
								sender.sendMessage("");
								sender.sendMessage("§eThis plugin has not been found in our database.");
								sender.sendMessage("§eUpload and test: /av scanall");
								sender.sendMessage("");
							} else
							{
								// Index 3 must be an integer, since parseInt throws on anything
								// else; the same value is passed to secretcolor.get_color and
								// printed as the rating.
								sender.sendMessage("§eSafety: " + secretcolor.get_color(Integer.parseInt(info.get(3))) + info.get(3));
								sender.sendMessage("§ePermissions: §a" + info.get(4));
								sender.sendMessage("");
							}
						} else
						{
							sender.sendMessage("Failed to connect with the AV Server!");
							return false;
						}
						
					} else
					{
						sender.sendMessage("§cIncorrect syntax!");
					}
				} else
				{
					sender.sendMessage("§cYou are missing the permissions");
				}
			} else if (args[0].equals("scanall"))
			{
				// Consent is checked before the permission, so until accept has run every sender
				// sees the accept prompt instead.
				if (main.getInstance().getConfig().getBoolean("accept"))
				{
					if (sender.hasPermission("av.scanall"))
					{
						sender.sendMessage("");
						sender.sendMessage("§eThe scanning of the plugin has been started...");
						sender.sendMessage("§eUnknown plugins will be uploaded and checked");
						// scan_all waits on a query for each plugin and on the uploads, so it is
						// run off the main server thread; false is passed as its is_auto argument.
						Bukkit.getScheduler().runTaskAsynchronously(main.getInstance(), new Runnable() {
							public void run() {
								plugin.scan_all(sender, false);
							}
						});
						sender.sendMessage("");
					} else
					{
						sender.sendMessage("§cYou are missing the permissions");
					}
				} else
				{
					sender.sendMessage("§ePlease accept that AntiVirus uploading your Plugins to a secure server.");
					sender.sendMessage("§eAfter checking the plugins from the antivirus server deleted again.");
					sender.sendMessage("§eIf you do not agree, the plugin will not work.");
					sender.sendMessage("§e/av accept");
				}
			} else
			{
				// Any other first argument lands here, including a different letter case such as
				// HELP, because matching uses equals.
				sender.sendMessage("§cIncorrect syntax!");
			}
		}
		return true;
	}
	
}
