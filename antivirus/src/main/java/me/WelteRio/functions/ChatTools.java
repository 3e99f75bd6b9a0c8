package me.WelteRio.functions;

import org.bukkit.command.CommandSender;

public class ChatTools {
	
	// "/empty/" sends without prefix, "/inline/" puts the text inside the prefix brackets
	public static boolean sendMessage(CommandSender sender, String msg) {
		
		// "/empty/" takes precedence when a message holds both markers.
		if (msg.contains("/empty/")) {
			sender.sendMessage("§a" + msg.replace("&", "§").replace("/empty/", ""));
			return true;
		}
		// The inline form does not turn & into §, so colour codes there stay literal.
		if (msg.contains("/inline/")) {
			sender.sendMessage("§8[§aAntiVirus " + msg.replace("/inline/", "") + "§8]");
			return true;
		}
		sender.sendMessage("§8[§aAntiVirus§8] §a" + msg.replace("&", "§"));
		return true;
	}

}
