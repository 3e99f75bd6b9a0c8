/*
 * When run, starts an async task that calls Scanall.scanall with console output, and only if
 * accept is true in the config and no scan is running.
 */
package me.WelteRio.functions;

import me.WelteRio.AntiVirus;

import org.bukkit.Bukkit;

public class AutoScann implements Runnable{
	
	public void run() {
		
		Bukkit.getScheduler().runTaskAsynchronously(AntiVirus.getInstance(), new Runnable() {
			public void run() {
				if (Config.config.getBoolean("accept") == true) {
					if (Scanall.scanning == false) {
						Scanall.scanall(Bukkit.getConsoleSender());
					}
				}
			}
		});
	
	}
}
