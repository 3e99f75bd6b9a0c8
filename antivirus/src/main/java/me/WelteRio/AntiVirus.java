/*
 * Bootstraps the plugin on enable. Bundled jars are extracted into the data folder's libs
 * directory and added to a class path. The AV database is then asked for its version, which
 * decides whether the updater may download, and only after that are the config, commands,
 * listeners and timed tasks set up. The static instance field is the shared handle that commands
 * and listeners reach through getInstance, and update is a flag the join listener reads. If
 * library loading disables the plugin, onEnable returns before anything else is registered.
 */
package me.WelteRio;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import me.WelteRio.commands.av;
import me.WelteRio.commands.bans;
import me.WelteRio.commands.gban;
import me.WelteRio.events.AutoGlobalBan;
import me.WelteRio.events.BlockChat;
import me.WelteRio.events.CheckMCLeaks;
import me.WelteRio.events.EnableScan;
import me.WelteRio.events.GlobalBan;
import me.WelteRio.events.whenupdate;
import me.WelteRio.functions.AutoScann;
import me.WelteRio.functions.Config;
import me.WelteRio.functions.JarUtils;
import me.WelteRio.functions.JsonReader;
import me.WelteRio.functions.Metrics;
import me.WelteRio.functions.OwnMetrics;
import me.WelteRio.functions.Updater;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.JSONObject;

public class AntiVirus extends JavaPlugin {
	public static String version = "1.3";
	public static AntiVirus instance;
	public static boolean update = false;

	public void onEnable() {
		// The org.json jar is among the bundled ones that load_libs adds, and JSONObject is used
		// right after, so this call has to come first.
		this.load_libs();
		// load_libs disables the plugin on any failure; returning here keeps commands, listeners
		// and tasks from being registered on a disabled plugin.
		if (!this.isEnabled()) {
			return;
		}
		// Starts empty, so when the database can't be reached has("version") is false and the
		// updater falls to NO_DOWNLOAD.
		JSONObject json = new JSONObject();
		try {
			json = JsonReader.getJson("http://avdb.example/query_v2.php");
		} catch (IOException e) {
			System.out.println("CANT CONNECT TO AV DB!");
		}
		// A download is allowed only when the remote version differs from the built-in one, e.g.
		// remote "1.4" against "1.3"; the check uses equals, so a version sent as a number rather
		// than a string also counts as different.
		if (json.has("version") && !json.get("version").equals(version)) {
			new Updater(this, 99523, this.getFile(), Updater.UpdateType.DEFAULT, true);
		} else {
			new Updater(this, 99523, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, true);
		}
		// Set before the commands and listeners exist, since scanall and the join listener fetch
		// the plugin through getInstance.
		instance = this;
		Config.setUpConfig();
		this.getCommand("antivirus").setExecutor(new av());
		this.getCommand("bans").setExecutor(new bans());
		this.getCommand("gban").setExecutor(new gban());
		Bukkit.getPluginManager().registerEvents(new AutoGlobalBan(), this);
		Bukkit.getPluginManager().registerEvents(new CheckMCLeaks(), this);
		Bukkit.getPluginManager().registerEvents(new BlockChat(), this);
		Bukkit.getPluginManager().registerEvents(new GlobalBan(), this);
		Bukkit.getPluginManager().registerEvents(new EnableScan(), this);
		// Config.setUpConfig above must have run first. The task starts after 20 ticks and then
		// repeats every autoscan hours, converted to ticks at 20 per second: autoscan 2 gives
		// 2*60*60*20 = 144000 ticks.
		Bukkit.getScheduler().runTaskTimer(this, new AutoScann(), 20L,
		        Config.config.getInt("autoscan") * 60 * 60 * 20L);
		System.out.println("Metrics Started!");
		// Runs off the main thread every 6000 ticks, which is five minutes at 20 ticks a second.
		Bukkit.getScheduler().runTaskTimerAsynchronously(this, new OwnMetrics(), 20L, 6000L);
		Bukkit.getPluginManager().registerEvents(new whenupdate(), this);
		try {
			// An IOException while starting these metrics is swallowed, so it doesn't affect the
			// plugin staying enabled.
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException ex) {
		}
	}

	// Extracts missing bundled libraries, then adds each one to the classpath; any failure disables the plugin
	public void load_libs() {
		try {
			File[] files = new File[] { new File(this.getDataFolder() + "/libs/", "commons-codec-1.9.jar"),
			        new File(this.getDataFolder() + "/libs/", "commons-fileupload-1.3.1.jar"),
			        new File(this.getDataFolder() + "/libs/", "commons-logging-1.2.jar"),
			        new File(this.getDataFolder() + "/libs/", "fluent-hc-4.5.2.jar"),
			        new File(this.getDataFolder() + "/libs/", "httpclient-4.5.2.jar"),
			        new File(this.getDataFolder() + "/libs/", "httpclient-cache-4.5.2.jar"),
			        new File(this.getDataFolder() + "/libs/", "httpmime-4.5.2.jar"),
			        new File(this.getDataFolder() + "/libs/", "httpcore-4.4.4.jar"),
			        new File(this.getDataFolder() + "/libs/", "jna-4.1.0.jar"),
			        new File(this.getDataFolder() + "/libs/", "jna-platform-4.1.0.jar"),
			        new File(this.getDataFolder() + "/libs/", "org.json-20130603.jar") };
			// The first pass extracts every missing jar; a jar that already exists is left as it
			// is.
			for (File lib : files) {
				if (!lib.exists()) {
					JarUtils.extractFromJar(lib.getName(), lib.getAbsolutePath());
				}
			}
			// The second pass checks each file again, so one that extraction didn't produce stops
			// loading; jars added before it stay on the class path.
			for (File lib : files) {
				if (!lib.exists()) {
					this.getLogger()
					        .warning("There was a critical error loading Antivirus :(! Could not find lib: "
					                + lib.getName());
					Bukkit.getServer().getPluginManager().disablePlugin(this);
					return;
				}
				this.addClassPath(JarUtils.getJarUrl(lib));
			}
		} catch (Exception ex) {
			// Any exception, including the IOException thrown by addClassPath, ends here and
			// disables the plugin.
			ex.printStackTrace();
			Bukkit.getServer().getPluginManager().disablePlugin(this);
		}
	}

	// Calls the protected URLClassLoader.addURL via reflection on the system class loader, or on the
	// plugin's own one where the system class loader is no URLClassLoader (Java 9 and newer)
	private void addClassPath(final URL url) throws IOException {
		final ClassLoader system = ClassLoader.getSystemClassLoader();
		final URLClassLoader sysloader = (URLClassLoader) (system instanceof URLClassLoader ? system : this.getClass().getClassLoader());
		final Class<URLClassLoader> sysclass = URLClassLoader.class;
		try {
			final Method method = sysclass.getDeclaredMethod("addURL", URL.class);
			// addURL is protected on URLClassLoader, so it has to be made accessible before invoke
			// can call it.
			method.setAccessible(true);
			method.invoke(sysloader, url);
		} catch (Throwable t) {
			t.printStackTrace();
			// Every failure, whether from reflection or from the invoked method, is turned into an
			// IOException so load_libs handles it in one place.
			throw new IOException("Error adding " + url + " to system classloader");
		}
	}

	public static AntiVirus getInstance() {
		return AntiVirus.instance;
	}
}
