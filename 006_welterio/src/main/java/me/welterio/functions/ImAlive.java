/*
 * Sends one report per run through query.send, holding the server address and port, server
 * version, plugin version and processor count joined by '//'; main schedules it asynchronously
 * every 6000 ticks.
 */
package me.welterio.functions;

import me.welterio.main;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class ImAlive extends BukkitRunnable
{
	  @Override
	  public void run() 
	  {
		  String ip = Bukkit.getIp()+":"+Bukkit.getPort()+"//"+Bukkit.getVersion()+"//"+main.version+"//"+Runtime.getRuntime().availableProcessors();
		  query.send("q=alive&a="+ip);
    }
}
