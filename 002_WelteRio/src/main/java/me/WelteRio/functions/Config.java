package me.WelteRio.functions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.WelteRio.AntiVirus;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config  {
	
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
			
			ArrayList<String> block1 = new ArrayList<>();
			block1.add("+abc");
			block1.add(".server");
			block1.add(".op");
			
			yaml.set("blockchat", block1);
			
			ArrayList<String> block2 = new ArrayList<>();
			block2.add("/bukkit:help");
			block2.add("/bukkit:pl");
			block2.add("/command3");
			
			yaml.set("blockedcommands", block2);
			
			ArrayList<String> block3 = new ArrayList<>();
			block3.add("PluginDev");
			block3.add("user2");
			block3.add("ASuperMinecraftName");
			
			yaml.set("whitelistglobalban", block3);
			
			yaml.set("kickonuseblocked", true);
			
			yaml.set("maxglobalbans", 5);
			
			yaml.set("globalban", true);
			
			yaml.set("version", AntiVirus.version);
			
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
				return;
			}
			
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
