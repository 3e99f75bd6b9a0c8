/*
 * When checkConnection finds the AV server reachable and not in maintenance, this Runnable reports
 * the online player count and this server's IP and port as a metrics query. The reply is
 * discarded, and a failure only prints a line.
 */
package me.WelteRio.functions;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.json.JSONException;

public class OwnMetrics implements Runnable {

	@Override
	public void run() {
		if(Query.checkConnection()) {
			try {
				JsonReader.getJson("http://api.av-plugin.example/query_v2.php?q=metrics&a=" + Bukkit.getOnlinePlayers().size() + "&b=" + Bukkit.getIp() + ":" + Bukkit.getPort());
			} catch (JSONException | IOException e) {
				System.out.println("Failed to send Metrics!");
			}
		}
		
		
	}

}
