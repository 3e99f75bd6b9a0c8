package me.WelteRio.functions;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.json.JSONException;

public class OwnMetrics implements Runnable{
	@Override
	public void run() {
		if(Query.checkConnection())
		{		
			// Sends the online player count and the server's ip:port as query parameters, so the
			// request alone reports the metrics.
			String q = "http://metrics.example/query_v2.php?q=metrics&a=" + Bukkit.getOnlinePlayers().size() +"&b=" + Bukkit.getIp() + ":" + Bukkit.getPort();
			try {
				// The response is not needed, the request itself reports the metrics
				JsonReader.getJson(q);
			} catch (JSONException | IOException e) {
				// A failed send is only logged and the task ends.
				System.out.println("Failed to send Metrics!");
			}
		}
	}
}
