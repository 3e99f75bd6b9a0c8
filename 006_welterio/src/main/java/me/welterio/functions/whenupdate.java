/*
 * Sends join-time notices: a server-wide broadcast when a player with one fixed name joins an
 * online-mode server, and, for operators only, a changelog while main.update is set, followed by a
 * background check of the remote version and the "accept" config flag.
 */
package me.welterio.functions;

import me.welterio.main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class whenupdate implements Listener {

    @EventHandler
    public void whenupdate(PlayerJoinEvent e){
        Player p = e.getPlayer();
        // Online mode makes the server verify player names, so without it any client could use
        // this name and set off the broadcast.
        if(p.getName().equals("SampleDev")&& Bukkit.getOnlineMode()){
            Bukkit.broadcastMessage("§e§lThe programmer from the plugin antivirus has entered the server");
            Bukkit.broadcastMessage("§e§lHe says he comes in peace");
            p.sendMessage("Version: " + main.version);
        }
        // Players without operator status get none of the notices below.
        if(p.isOp()){
            if(main.update){
                p.sendMessage("§a§lAntiVirus was updatet!");
                p.sendMessage("§eThe message disappears after a restart.");
                p.sendMessage("§e§lWhat is new?");
                p.sendMessage("§e- Bug fix!");
                p.sendMessage("§e- Block chat messages!");
                p.sendMessage("§e- Block commands!");
            }
            // The AV server is asked on another thread, so that a slow one does not hold up the server
            Bukkit.getScheduler().runTaskAsynchronously(main.getInstance(), new Runnable() {
                @Override
                public void run() {
                    // compare the version reported by the server with the running one
                    if (!query.send("q=version").equals(main.version)){
                        p.sendMessage("§e§lNew version for AntiVirus!");
                        p.sendMessage("§e§lPlease reload or restart you server 2 times!");
                        p.sendMessage("§e§lThanks!");
                    }
                    // getBoolean returns false for a missing key, so a config without "accept" is
                    // treated as not accepted.
                    if(!main.getInstance().getConfig().getBoolean("accept")){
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
