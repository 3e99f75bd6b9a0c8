/*
 * Bukkit event listener type that declares no handler methods.
 */
package me.WelteRio.events;

import org.bukkit.event.Listener;

public class AutoGlobalBan implements Listener {

}
