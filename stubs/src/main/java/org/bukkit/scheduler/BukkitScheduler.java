// Stand-in for the Bukkit API of a Minecraft server: the main thread, ticking every 50 ms, and
// threads for asynchronous tasks. A disabled plugin's tasks no longer run.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "Server thread"));
	private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4, r -> daemon(r, "Async task"));

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static Runnable task(Plugin plugin, Runnable task) {
		return () -> {
			if (plugin.isEnabled()) {
				try {
					task.run();
				} catch (Throwable t) {
					plugin.getLogger().log(Level.WARNING, "A task of " + plugin.getName() + " threw an exception", t);
				}
			}
		};
	}

	/**
	 * Returns nothing, so a task cannot be cancelled, unlike Bukkit's BukkitTask.
	 */
	public void runTask(Plugin plugin, Runnable task) {
		main.execute(task(plugin, task));
	}

	public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		main.scheduleAtFixedRate(task(plugin, task), delay * 50, Math.max(period, 1) * 50, TimeUnit.MILLISECONDS);
	}

	public void runTaskAsynchronously(Plugin plugin, Runnable task) {
		async.execute(task(plugin, task));
	}

	public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		async.scheduleAtFixedRate(task(plugin, task), delay * 50, Math.max(period, 1) * 50, TimeUnit.MILLISECONDS);
	}

	// Runs the server's own work on the main thread and waits for it
	public void callSync(Runnable work) {
		try {
			main.submit(work).get();
		} catch (ExecutionException e) {
			Logger.getLogger("Server").log(Level.SEVERE, "Error on the server thread", e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
