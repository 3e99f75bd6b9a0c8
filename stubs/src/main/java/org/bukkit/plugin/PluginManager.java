// Stand-in for the Bukkit API of a Minecraft server: loads the plugins of plugins/, enables and
// disables them, and calls their event handlers.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the jars, enables the plugins in file-name order, passes events to their handlers and
 * disables them; unlike Bukkit, depend and softdepend in plugin.yml play no part in that order.
 */
public class PluginManager implements PluginLoader {
	private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
	// Kept in priority order, lowest first
	private final List<Handler> handlers = new CopyOnWriteArrayList<>();

	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventPriority priority;

		Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.priority = priority;
		}
	}

	// Loads every jar of the folder by its plugin.yml, each through a class loader of its own, then enables them
	public void loadPlugins(File folder) {
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null) {
			jars = new File[0];
		}
		Arrays.sort(jars);
		for (File jar : jars) {
			try (JarFile jf = new JarFile(jar)) {
				Map<String, Object> yml = new Yaml().load(jf.getInputStream(jf.getEntry("plugin.yml")));
				PluginDescriptionFile description = new PluginDescriptionFile(yml);
				// With only the system class loader as parent, one plugin cannot see another
				// plugin's classes, which Bukkit allows.
				URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
				        ClassLoader.getSystemClassLoader());
				JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor()
				        .newInstance();
				plugin.init(jar, description);
				plugins.add(plugin);
			} catch (Exception | LinkageError e) {
				Logger.getLogger("Server").log(Level.SEVERE, "Could not load '" + jar.getPath() + "'", e);
			}
		}
		for (JavaPlugin plugin : plugins) {
			plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
			plugin.setEnabled(true);
			try {
				plugin.onEnable();
			} catch (Throwable t) {
				plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
				disablePlugin(plugin);
			}
		}
	}

	public Plugin getPlugin(String name) {
		for (Plugin plugin : plugins) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	public PluginCommand getCommand(String label) {
		for (JavaPlugin plugin : plugins) {
			for (PluginCommand command : plugin.getCommands()) {
				if (command.matches(label)) {
					return command;
				}
			}
		}
		return null;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are scanned; Bukkit also registers a listener's non-public
		// @EventHandler methods.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null && method.getParameterTypes().length == 1
			        && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				handlers.add(new Handler(plugin, listener, method, handler.priority()));
			}
		}
		handlers.sort((a, b) -> a.priority.compareTo(b.priority));
	}

	// Calls each handler that takes this event, in priority order; one that throws is logged and the event goes on
	public void callEvent(Event event) {
		for (Handler h : handlers) {
			if (h.method.getParameterTypes()[0].isInstance(event) && h.plugin.isEnabled()) {
				try {
					h.method.invoke(h.listener, event);
				} catch (InvocationTargetException | IllegalAccessException e) {
					h.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
					        + " to " + h.plugin.getName(), e.getCause() == null ? e : e.getCause());
				}
			}
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) {
			return;
		}
		plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		((JavaPlugin) plugin).setEnabled(false);
		handlers.removeIf(h -> h.plugin == plugin);
		try {
			((JavaPlugin) plugin).onDisable();
		} catch (Throwable t) {
			plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
		}
	}

	public void disablePlugins() {
		// Disables in load order, where Bukkit goes in reverse.
		for (Plugin plugin : plugins) {
			disablePlugin(plugin);
		}
	}
}
