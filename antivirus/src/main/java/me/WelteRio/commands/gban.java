/*
 * Handles the gban command. It needs av.gban, a name that has played here before, and a reason in
 * args[1] of at least three characters. The ban is recorded through GlobalBan.banPlayer, and only
 * when that returns true is the player banned locally and kicked if online.
 */
package me.WelteRio.commands;

import me.WelteRio.events.GlobalBan;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class gban implements CommandExecutor {


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(sender.hasPermission("av.gban")){
            if(args.length == 0){
                sender.sendMessage("§8[§aAntiVirus§8] §a/gban [name] [reason]");
            }else{
                if(Bukkit.getOfflinePlayer(args[0]).hasPlayedBefore()) {
                    // Only args[1] is used as the reason, so "/gban Bob spam bot" records "spam",
                    // and a reason such as "ab" is rejected.
                    if (args.length >= 2 && args[1].length() >= 3) {
                        if(GlobalBan.banPlayer(Bukkit.getOfflinePlayer(args[0]).getUniqueId(), args[1], sender.getName())){
                            // The local ban is applied only after the global ban succeeds. A false
                            // result is reported as an existing ban.
                            Bukkit.getOfflinePlayer(args[0]).setBanned(true);
                            if(Bukkit.getOfflinePlayer(args[0]).isOnline()){
                                Bukkit.getPlayer(args[0]).kickPlayer("§8[§aAntiVirus§8] \n \n §4§lYou are banned!");
                            }
                            sender.sendMessage("§8[§aAntiVirus§8] §aPlayer has banned global and local!");
                        }else{
                            sender.sendMessage("§8[§aAntiVirus§8] §cYou can ban player only once!");
                        }
                    }else{
                        sender.sendMessage("§8[§aAntiVirus§8] §cPlease enter a reason!");
                    }
                }else{
                    sender.sendMessage("§8[§aAntiVirus§8] §cPlayer not found!");
                }
            }
        }else{
            sender.sendMessage("§8[§aAntiVirus§8] §cYou are missing the permissions");
        }
        return true;
    }
}
