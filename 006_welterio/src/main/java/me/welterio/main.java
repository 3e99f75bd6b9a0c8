/*
 * Starts the plugin in a fixed order: an updater check, extracting and loading the bundled library
 * jars, registering the command, setting the shared instance, preparing the config, registering
 * both listeners, then scheduling the autoscan and the periodic report. load_libs may disable the
 * plugin, which ends onEnable early. instance must be set before ConfigOld.setupConfig and
 * anything else that calls getInstance().
 */
package me.welterio;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import me.welterio.commands.av;
import me.welterio.functions.AutoScann;
import me.welterio.functions.BlockChat;
import me.welterio.functions.ConfigOld;
import me.welterio.functions.ImAlive;
import me.welterio.functions.Updater;
import me.welterio.functions.whenupdate;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin
{
    private static boolean RUNNING_FROM_JAR = false;
    
	/**
	 * Static handle returned by getInstance; it is null until onEnable sets it.
	 */
	public static main instance;
	/**
	 * Compared with configversion in the config and sent in the periodic report.
	 */
	public static String version = "0.2.5";
	/**
	 * Set to true by ConfigOld.update_config when it rewrites the config.
	 */
	public static boolean update = false;
	
	// Startvorgang vom Plugin
	public void onEnable()
	{			
		new Updater(this, 99523, this.getFile(), Updater.UpdateType.DEFAULT, false);
		// Check and load libs
		load_libs();
		// load_libs disables the plugin on failure; returning here keeps the command, listeners
		// and tasks from being registered for a disabled plugin.
		if (!isEnabled()) return;
		// Register Commands
		register_commands();
		// Setup
		instance = this;
		try {
			ConfigOld.setupConfig();
		} catch (Exception e) {
			System.out.println("No :( a bug with the config :(");
		}
		// Events
		Bukkit.getServer().getPluginManager().registerEvents(new whenupdate(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new BlockChat(), this);
		// Autoscan
		Bukkit.getScheduler().runTaskTimer(this, new AutoScann(), 1 * 60 * 10 , getInstance().getConfig().getInt("autoscan") * 60 * 60 * 20L);
		// ImAlive
		Bukkit.getScheduler().runTaskTimerAsynchronously(this, new ImAlive(), 0 , 6000 );
		
	}	

	// Beim deaktivieren vom Plugin
	public void onDisable() 
	{
	}
	
	public static JavaPlugin getInstance()
	{
		return instance;
	}
	
	// Registriren der Befehle(Siehe plugin.yml)
	public void register_commands()
	{
		// The command name must be declared in plugin.yml, otherwise getPluginCommand returns
		// null.
		Bukkit.getPluginCommand("antivirus").setExecutor(new av());
	}
	
	// Entpackt fehlende libs aus der Jar in den libs-Ordner vom Plugin und laedt sie
	public void load_libs()
	{
	    try
	    {
	    	File[] libs = new File[] {
		    		new File(getDataFolder() + "/libs/", "commons-codec-1.9.jar"),
		    		new File(getDataFolder() + "/libs/", "commons-fileupload-1.3.1.jar"),
		    		new File(getDataFolder() + "/libs/", "commons-logging-1.2.jar"),
		    		new File(getDataFolder() + "/libs/", "fluent-hc-4.5.2.jar"),
		    		new File(getDataFolder() + "/libs/", "httpclient-4.5.2.jar"),
		    		new File(getDataFolder() + "/libs/", "httpclient-cache-4.5.2.jar"),
		    		new File(getDataFolder() + "/libs/", "httpmime-4.5.2.jar"),
		    		new File(getDataFolder() + "/libs/", "httpcore-4.4.4.jar"),
		    		new File(getDataFolder() + "/libs/", "jna-4.1.0.jar"),
		    		new File(getDataFolder() + "/libs/", "jna-platform-4.1.0.jar")
	    	};

			// Check for, and extract, libs
			for (File lib : libs) {
				if (!lib.exists()) {
					// Each jar missing from the libs folder is passed to JarUtils.extractFromJar
					// with its file name and target path.
					JarUtils.extractFromJar(lib.getName(), lib.getAbsolutePath());
				}
			}
			
			// Load Libs
			for (File lib : libs) {
				if (!lib.exists()) {
					// A jar still missing after extraction disables the plugin and stops loading;
					// jars before it stay added to the class path.
					this.getLogger().warning("There was a critical error loading Antivirus :(! Could not find lib: " + lib.getName());
					Bukkit.getServer().getPluginManager().disablePlugin(this);
					return;
				}
				addClassPath(JarUtils.getJarUrl(lib));
			}

	    }
	    catch (Exception e)
	    {
	   	   e.printStackTrace();
	   	   Bukkit.getServer().getPluginManager().disablePlugin(this);
	    }
	}
    private void addClassPath(URL url) throws IOException
    {
        // the plugin's own class loader where the system one is no URLClassLoader (Java 9 and newer)
        ClassLoader system = ClassLoader.getSystemClassLoader();
        // On Java 9 and later the system loader is not a URLClassLoader, so the plugin's own
        // loader is used instead, and the cast requires that loader to be one.
        URLClassLoader sysloader = (URLClassLoader)(system instanceof URLClassLoader ? system : getClass().getClassLoader());
        Class<URLClassLoader> sysclass = URLClassLoader.class;
        try
        {
           // addURL is protected, so reflection with setAccessible is used to append the jar to
           // that loader's search path.
           Method method = sysclass.getDeclaredMethod("addURL", new Class[] { URL.class });
           method.setAccessible(true);
           method.invoke(sysloader, new Object[] { url });
        }
        catch (Throwable t)
        {
              t.printStackTrace();
              // Any reflection failure is rethrown as an IOException, which load_libs catches
              // before disabling the plugin.
              throw new IOException("Error adding " + url + " to system classloader");
        }
    }
}
