/*
 * Plugin entry point. On enable it starts the Updater, extracts the bundled library jars into the
 * data folder's libs directory and adds them to a class loader, and it stops there if that step
 * disabled the plugin. Otherwise it registers the command executor, publishes the static instance,
 * loads the config and starts the repeating AutoScann task. The config has to be loaded before the
 * timer is scheduled, because the timer's period comes from Config.config.
 */
package me.welterio;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import me.welterio.commands.av;
import me.welterio.functions.AutoScann;
import me.welterio.functions.Config;
import me.welterio.functions.Updater;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin
{
    private static boolean RUNNING_FROM_JAR = false;
    /**
     * The instance is null until onEnable assigns it, and getInstance returns it to the scheduler
     * calls in other classes.
     */
    public static main instance;

    @Override
	public void onEnable()
	{
		new Updater(this, 99523, this.getFile(), Updater.UpdateType.DEFAULT, true);
    	
    	
    	load_libs();
    	// load_libs disables the plugin when a library is missing or loading fails, so isEnabled
    	// turns false and the rest of the startup is skipped.
    	if (!isEnabled()) return;
    	register_commands();
    	
    	instance = this;
    	
    	Config.setupConfig(); //Config laden
    	
    	// The first run comes after 1200 ticks, one minute at 20 ticks per second. The period is
    	// the "autoscan" hours × 60 × 60 × 20 ticks; a value of 6, for example, gives 432000
    	// ticks.
    	Bukkit.getScheduler().runTaskTimer(this, new AutoScann(), 1200L, Config.config.getInt("autoscan") * 60 * 60 * 20L);
		 
	}


    public void register_commands()
    {
    	// getPluginCommand finds the command only when "antivirus" is declared in the plugin
    	// description.
    	Bukkit.getPluginCommand("antivirus").setExecutor(new av()); //Haupbefehl
    }
    
    public void load_libs()
    {
    	try 
    	{
	    	File[] libs = new File[] {new File(this.getDataFolder() + "/libs/", "commons-codec-1.9.jar"),
	    			new File(this.getDataFolder() + "/libs/", "commons-fileupload-1.3.1.jar"),
	    			new File(this.getDataFolder() + "/libs/", "commons-logging-1.2.jar"),
	    			new File(this.getDataFolder() + "/libs/", "fluent-hc-4.5.2.jar"),
	    			new File(this.getDataFolder() + "/libs/", "httpclient-4.5.2.jar"),
	    			new File(this.getDataFolder() + "/libs/", "httpclient-cache-4.5.2.jar"),
	    			new File(this.getDataFolder() + "/libs/", "httpmime-4.5.2.jar"),
	    			new File(this.getDataFolder() + "/libs/", "httpcore-4.4.4.jar"),
	    			new File(this.getDataFolder() + "/libs/", "jna-4.1.0.jar"),
	    			new File(this.getDataFolder() + "/libs/", "jna-platform-4.1.0.jar")};
	    	// The first pass extracts each missing jar from this plugin's own jar. The second pass
	    	// checks each jar again, adds it to the class path, and disables the plugin at the
	    	// first jar still missing.
	    	for (File lib : libs) 
        	{
                if (!lib.exists()) 
                {
                    JarUtils.extractFromJar(lib.getName(),lib.getAbsolutePath());              
                }
            }
        	for (File lib : libs) {if (!lib.exists()) {getLogger().warning("There was a critical error loading Antivirus :(! Could not find lib: " + lib.getName());Bukkit.getServer().getPluginManager().disablePlugin(this);return;}addClassPath(JarUtils.getJarUrl(lib));}
    	}
    	catch (Exception e) 
    	{
            e.printStackTrace();
            // Any exception during extraction or class path setup disables the plugin, which
            // onEnable detects through isEnabled.
            Bukkit.getServer().getPluginManager().disablePlugin(this);
            return;
        }
    }
    
    // Adds the jar via the protected addURL method to the system class loader, or to the plugin's
    // own one where the system class loader is no URLClassLoader (Java 9 and newer)
    private void addClassPath(URL url) throws IOException {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        URLClassLoader sysloader = (URLClassLoader) (system instanceof URLClassLoader ? system : getClass().getClassLoader());
        Class<URLClassLoader> sysclass = URLClassLoader.class;
        try {
            Method method = sysclass.getDeclaredMethod("addURL", URL.class);
            // addURL is protected in URLClassLoader, so it must be made accessible before it can
            // be invoked reflectively.
            method.setAccessible(true);
            method.invoke(sysloader, url);
        } catch (Throwable t) {
            t.printStackTrace();
            throw new IOException("Error adding " + url + " to system classloader");
        }
    }

    public static JavaPlugin getInstance() 
    {
        return instance;
    }
}
