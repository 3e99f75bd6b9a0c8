/*
 * Lists global bans from GlobalBan.getBans. With no argument, a player holding av.bans sees their
 * own bans; a sender who is not a player gets the usage line. With a name, av.bans.other is needed
 * and the player must have played on this server before.
 */
package me.WelteRio.commands;

import java.util.List;

import me.WelteRio.events.GlobalBan;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class bans implements CommandExecutor {


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(args.length == 0){
            if(sender.hasPermission("av.bans")) {
                if(sender instanceof Player){
                    Player p = (Player) sender;
                    // The list is flat and is read three entries at a time, as "<i> for <i+1> from
                    // <i+2>". For example, size 6 prints two lines and ban ends at 2.
                    List bans = GlobalBan.getBans(p.getUniqueId());
                    sender.sendMessage("");
                    sender.sendMessage("§8[§aAntiVirus§8] §aYour §eglobal bans:");
                    int ban = 0;
                    // A list of exactly one entry skips the loop, so ban stays 0 and the "0 bans"
                    // message is shown.
                    if(bans.size() != 1) {
                        for (int i = 0; i < bans.size(); i += 3) {
                            sender.sendMessage("§e- " + bans.get(i) + " for §a" + bans.get(i + 1) + " §efrom §a" + bans.get(i + 2));
                            ban++;
                        }
                    }
                    if(ban == 0){
                        sender.sendMessage("§8[§aAntiVirus§8] §aYaay you have 0 bans!");
                    }
                }else{
                    sender.sendMessage("§8[§aAntiVirus§8] §a/bans [name]");
                }

            }else{
                sender.sendMessage("§8[§aAntiVirus§8] §cYou are missing the permissions");
            }
        }else{
            if(sender.hasPermission("av.bans.other")) {
                // Only names that have joined this server before are looked up; any other name
                // gets "never played".
                if(Bukkit.getOfflinePlayer(args[0]).hasPlayedBefore()) {
                    List bans = GlobalBan.getBans(Bukkit.getOfflinePlayer(args[0]).getUniqueId());
                    sender.sendMessage("");
                    sender.sendMessage("§8[§aAntiVirus§8] §a" + args[0] + " §eglobal bans:");
                    int ban = 0;
                    // The same rule as for self lookup applies: a one-entry list counts as zero
                    // bans.
                    if (bans.size() != 1) {
                        for (int i = 0; i < bans.size(); i += 3) {
                            sender.sendMessage("§e- " + bans.get(i) + " for §a" + bans.get(i + 1) + " §efrom §a" + bans.get(i + 2));
                            ban++;
                        }
                    }
                    if (ban == 0) {
                        sender.sendMessage("§8[§aAntiVirus§8] §aYaay the player has 0 bans!");
                    }
                }else{
                    sender.sendMessage("§8[§aAntiVirus§8] §cThe player has never played on this server!");
                }

            }else{
                sender.sendMessage("§8[§aAntiVirus§8] §cYou are missing the permissions");
            }
        }
        return true;
    }
}
