/*
 * Registers as a Bukkit listener but declares no handlers, so it reacts to no events.
 */
package me.WelteRio.events;

import org.bukkit.event.Listener;

public class EnableScan implements Listener {

}
