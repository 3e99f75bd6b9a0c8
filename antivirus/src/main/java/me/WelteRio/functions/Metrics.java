/*
 * Reports the plugin to a fixed stats address on a repeating task. The constructor builds that
 * address once from the URL-encoded plugin name; start schedules an asynchronous task that
 * collects plugin name, plugin version, server version and online player count and posts them as
 * JSON. Failed posts are ignored and tried again on the next run.
 */
package me.WelteRio.functions;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.json.JSONObject;

public class Metrics {
	private final Plugin plugin;
	private final URL url;

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
		this.url = new URL("http://report.mcstats.org/plugin/" + URLEncoder.encode(plugin.getName(), "UTF-8"));
	}

	// Reports now and every 15 minutes, on another thread
	public void start() {
		// The period is in ticks: 15 * 60 * 20 = 18000 ticks, which is 15 minutes at 20 ticks a
		// second, and the delay of 0 sends the first report at once.
		Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {
			@Override
			public void run() {
				JSONObject report = new JSONObject();
				report.put("plugin", plugin.getName());
				report.put("version", plugin.getDescription().getVersion());
				report.put("server", Bukkit.getVersion());
				report.put("players", Bukkit.getOnlinePlayers().size());
				try {
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/json");
					try (OutputStream out = con.getOutputStream()) {
						out.write(report.toString().getBytes("UTF-8"));
					}
					// Reading the response is what completes the request; a 4xx or 5xx status
					// shows up here as an IOException and is dropped.
					con.getInputStream().close();
				} catch (IOException e) {
					// a failed report is dropped
				}
			}
		}, 0L, 15 * 60 * 20L);
	}
}
