/*
 * Enables the plugin. onEnable first calls load_libs, which puts the bundled jars on the class
 * path. It then reads a JSON document from the remote database and compares its "version" field
 * with the static version to pick the Updater mode. Only after that does it set the static
 * instance, set up the config, register three command executors and five listeners, schedule the
 * autoscan timer and start metrics. Because instance is assigned only partway through onEnable,
 * getInstance returns null before that point.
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
import me.WelteRio.events.EnableScan;
import me.WelteRio.events.GlobalBan;
import me.WelteRio.events.whenupdate;
import me.WelteRio.functions.AutoScann;
import me.WelteRio.functions.Config;
import me.WelteRio.functions.JarUtils;
import me.WelteRio.functions.JsonReader;
import me.WelteRio.functions.Metrics;
import me.WelteRio.functions.Updater;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.JSONObject;

public class AntiVirus extends JavaPlugin {


    /**
     * Compared with the "version" field of the database JSON. Only an equal String counts as
     * current: a numeric 1.0 in the JSON is not equal, so it selects the DEFAULT updater.
     */
    public static String version = "1.0";

    @Override
    public void onEnable() {
       // Runs first so the jars under libs/ are on the class path before anything below touches
       // classes from them; a plugin it has disabled goes no further.
       load_libs();
        if (!isEnabled()) {
            return;
        }

        // Starts as an empty object, so a failed fetch leaves it in place. Then opt("version")
        // yields null, the comparison fails, and the DEFAULT-type Updater is built.
        JSONObject json = new JSONObject();
        try {
            json = JsonReader.getJson("http://avdb.example/query_v2.php");
        } catch (IOException e1) {
            System.out.println("CANT CONNECT TO AV DB!");
        }

        if (!version.equals(json.opt("version"))){
            int projectID = 99523;
            new Updater(this, projectID, this.getFile(), Updater.UpdateType.DEFAULT, true);
        }else{
            int projectID = 99523;
            new Updater(this, projectID, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, true);
        }


        // Set here, after the update check, so code run earlier in onEnable cannot use
        // getInstance.
        instance = this;
        // Must run before the timer below, because the timer period is read from Config.config.
        Config.setUpConfig();
        getCommand("antivirus").setExecutor(new av());
        getCommand("bans").setExecutor(new bans());
        getCommand("gban").setExecutor(new gban());
        Bukkit.getPluginManager().registerEvents(new AutoGlobalBan(), this);
        Bukkit.getPluginManager().registerEvents(new BlockChat(), this);
        Bukkit.getPluginManager().registerEvents(new GlobalBan(), this);
        Bukkit.getPluginManager().registerEvents(new EnableScan(), this);
        // autoscan is configured in hours; the period is in ticks
        Bukkit.getScheduler().runTaskTimer(this, new AutoScann(), 20L, (Config.config.getInt("autoscan")*60*60*20L));
        Bukkit.getPluginManager().registerEvents(new whenupdate(), this);

        // Only an IOException from Metrics is swallowed; the plugin stays enabled without stats.
        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
            // Failed to start the stats :-(
        }

    }




    public static AntiVirus getInstance() {
        return instance;
    }
    public static AntiVirus instance;
    public static boolean update = false;


    /**
     * Extracts any missing jar from the plugin jar, then adds each one to the class path; a jar
     * still missing after extraction, or any error, disables the plugin.
     */
    public void load_libs() {
        try {
            // Each jar resolves to the libs folder inside the plugin data folder, for example
            // <dataFolder>/libs/commons-codec-1.9.jar. The array order is the order in which jars
            // are added to the class path.
            File[] libs = new File[] {
                    new File(this.getDataFolder() + "/libs/", "commons-codec-1.9.jar"),
                    new File(this.getDataFolder() + "/libs/", "commons-fileupload-1.3.1.jar"),
                    new File(this.getDataFolder() + "/libs/", "commons-logging-1.2.jar"),
                    new File(this.getDataFolder() + "/libs/", "fluent-hc-4.5.2.jar"),
                    new File(this.getDataFolder() + "/libs/", "httpclient-4.5.2.jar"),
                    new File(this.getDataFolder() + "/libs/", "httpclient-cache-4.5.2.jar"),
                    new File(this.getDataFolder() + "/libs/", "httpmime-4.5.2.jar"),
                    new File(this.getDataFolder() + "/libs/", "httpcore-4.4.4.jar"),
                    new File(this.getDataFolder() + "/libs/", "jna-4.1.0.jar"),
                    new File(this.getDataFolder() + "/libs/", "jna-platform-4.1.0.jar"),
                    new File(this.getDataFolder() + "/libs/", "org.json-20130603.jar"),
            };

            // All extractions finish before any jar is added to the class path.
            for (File lib : libs) {
                if (!lib.exists()) {
                    JarUtils.extractFromJar(lib.getName(), lib.getAbsolutePath());
                }
            }
            // Existence is checked again in a second pass. It stops at the first jar still
            // missing, and any jars earlier in the array stay on the class path.
            for (File lib : libs) {
                if (!lib.exists()) {
                    getLogger().warning("There was a critical error loading Antivirus :(! Could not find lib: " + lib.getName());
                    // This makes isEnabled() false, which onEnable checks right after load_libs
                    // returns.
                    Bukkit.getServer().getPluginManager().disablePlugin(this);
                    return;
                }
                addClassPath(JarUtils.getJarUrl(lib));
            }
        } catch (Exception e) {
            // This also catches the IOException from addClassPath, and a ClassCastException thrown
            // there before its own try block; both disable the plugin.
            e.printStackTrace();
            Bukkit.getServer().getPluginManager().disablePlugin(this);
        }
    }
    /**
     * Calls the protected URLClassLoader.addURL by reflection on the system class loader, or on the
     * plugin's own one where the system class loader is no URLClassLoader (Java 9 and newer); any
     * failure becomes an IOException.
     */
    private void addClassPath(final URL url) throws IOException {
        final ClassLoader system = ClassLoader.getSystemClassLoader();
        // If neither the system loader nor the plugin loader is a URLClassLoader, this cast throws
        // outside the try below.
        final URLClassLoader sysloader = (URLClassLoader) (system instanceof URLClassLoader ? system : getClass().getClassLoader());
        final Class<URLClassLoader> sysclass = URLClassLoader.class;
        try {
            // getDeclaredMethod is looked up on URLClassLoader itself because addURL is declared
            // protected there. setAccessible can throw on newer runtimes, which the Throwable
            // catch turns into the IOException.
            final Method method = sysclass.getDeclaredMethod("addURL", URL.class);
            method.setAccessible(true);
            method.invoke(sysloader, new Object[] { url });
        }
        catch (final Throwable t) {
            t.printStackTrace();
            throw new IOException("Error adding " + url + " to system classloader");
        }
    }
}
