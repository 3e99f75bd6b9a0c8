/*
 * Looks for a newer release of a project on a background thread that the constructor starts, so
 * the caller returns at once. The last entry in the remote file list counts as the newest, and its
 * name with everything up to " v" cut off is compared with the plugin's version. When they differ,
 * DEFAULT saves the download in an update folder beside the given file and NO_DOWNLOAD only logs
 * it; network and JSON errors become one warning.
 */
package me.WelteRio.functions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.Plugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Updater {

	public enum UpdateType {
		DEFAULT, NO_DOWNLOAD
	}

	// Checks BukkitDev for a newer file of the project; DEFAULT downloads it into the update folder
	public Updater(final Plugin plugin, final int projectId, final File file, final UpdateType type,
	        final boolean announce) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStreamReader in = new InputStreamReader(
				        new URL("http://api.curseforge.com/servermods/files?projectIds=" + projectId).openStream(), "UTF-8")) {
					JSONArray files = new JSONArray(new JSONTokener(in));
					if (files.length() == 0) {
						return;
					}
					// The last array element is taken as the latest file, so the list must run
					// from oldest to newest.
					JSONObject latest = files.getJSONObject(files.length() - 1);
					String name = latest.getString("name");
					// Example: "AntiVirus v1.4" becomes "1.4"; a name without " v" stays whole,
					// never equals a plain version, and so is treated as an update.
					if (name.replaceAll(".* v", "").equals(plugin.getDescription().getVersion())) {
						if (announce) {
							plugin.getLogger().info("No update found, " + name + " is the newest.");
						}
					} else if (type == UpdateType.DEFAULT) {
						// For plugins/AntiVirus.jar the download goes to
						// plugins/update/AntiVirus.jar and keeps the same file name, so it
						// replaces that jar when the server next starts.
						File update = new File(file.getParentFile(), "update/" + file.getName());
						update.getParentFile().mkdirs();
						try (InputStream download = new URL(latest.getString("downloadUrl")).openStream()) {
							Files.copy(download, update.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
						if (announce) {
							plugin.getLogger().info("Downloaded " + name + " to " + update.getPath() + ", it is used at the next start.");
						}
					} else if (announce) {
						plugin.getLogger().info("Update found: " + name);
					}
				} catch (IOException | JSONException e) {
					plugin.getLogger().warning("Could not check for updates: " + e);
				}
			}
		}).start();
	}
}
