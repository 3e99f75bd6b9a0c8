/*
 * Holds the plugin's settings in one static YamlConfiguration that other classes read directly, so
 * setUpConfig must run first. On first start it writes defaults to plugins/MCAntiVirus/config.yml;
 * otherwise it loads that file and stamps the current AntiVirus.version into it. Both a new file
 * and a version change set AntiVirus.update, which the join listener turns into update notes.
 * saveConfig writes the in-memory config back to the same path.
 */
package me.WelteRio.functions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.WelteRio.AntiVirus;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config  {
	
	/**
	 * Starts empty, so reads made before setUpConfig get default values such as false, 0 or null.
	 */
	public static YamlConfiguration config = new YamlConfiguration();
	
	
	public static void setUpConfig() {
		File configFile = new File("plugins/MCAntiVirus/config.yml");
		
		if(!configFile.exists()) {
			//new Config
			
			
			YamlConfiguration yaml = new YamlConfiguration();
			yaml.set("autoscan", 6);
			yaml.set("autodisable", 6);
			yaml.set("accept", false);
			yaml.set("sendip", true);
			
			//Create Whitelist
			
			ArrayList<String> whitelist = new ArrayList<>();
			whitelist.add("plugin1");
			whitelist.add("plugin2");
			whitelist.add("plugin3");
			
			yaml.set("whitelist", whitelist);
			
			ArrayList<String> blockchat = new ArrayList<>();
			blockchat.add("+abc");
			blockchat.add(".server");
			blockchat.add(".op");
			
			yaml.set("blockchat", blockchat);
			
			ArrayList<String> blockedcommands = new ArrayList<>();
			blockedcommands.add("/bukkit:help");
			blockedcommands.add("/bukkit:pl");
			blockedcommands.add("/command3");
			
			yaml.set("blockedcommands", blockedcommands);
			
			ArrayList<String> whitelistglobalban = new ArrayList<>();
			whitelistglobalban.add("PluginDev");
			whitelistglobalban.add("user2");
			whitelistglobalban.add("ASuperMinecraftName");
			
			yaml.set("whitelistglobalban", whitelistglobalban);
			
			yaml.set("kickonuseblocked", true);
			
			yaml.set("maxglobalbans", 5);
			
			yaml.set("globalban", true);
			
			yaml.set("version", AntiVirus.version);
			
			// Assigned before saving, so the defaults are in use even if the write below fails.
			config = yaml;
			
			AntiVirus.update = true;
			
			
			//save file
			
			try {
				yaml.save(configFile);
			} catch (IOException e) {
				System.out.println("Erro with file Saving!");
			}
			
		}else {
			
			//load config!
			
			YamlConfiguration yaml = new YamlConfiguration();
			try {
				yaml.load(configFile);
			} catch (IOException | InvalidConfigurationException e) {
				System.out.println("Config Error!");
				// On an unreadable or invalid file, config is left unchanged and the version check
				// is skipped.
				return;
			}
			
			// A missing version key gives null, which never equals the current version, so it
			// counts as an update and is written back.
			if(!AntiVirus.version.equals(yaml.getString("version"))) {
				AntiVirus.update = true;
				
				yaml.set("version", AntiVirus.version);
				System.out.println("§2AntiVirus was Updated!");
				try {
					yaml.save(configFile);
				} catch (IOException e) {
					System.out.println("Config Error!");
				}
			}
			
			config = yaml;
			
		}
		
		
	}
	
	public static void saveConfig() {
		File configFile = new File("plugins/MCAntiVirus/config.yml");
		
		try {
			config.save(configFile);
		} catch (IOException e) {
			System.out.println("Erro with file Saving!");
		}
		
	}
	
	

}
