package me.WelteRio.functions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.WelteRio.AntiVirus;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

	public static YamlConfiguration config = new YamlConfiguration();
	
	public static void setUpConfig() {

		File configFile = new File("plugins/MCAntiVirus/config.yml");
		
		if (configFile.exists() == false) {
					YamlConfiguration yaml = new YamlConfiguration();
					
					yaml.set("autoscan", 6);
					yaml.set("autodisable", 6);
					yaml.set("accept", false);
					yaml.set("sendip", true);
					
					ArrayList<String> list = new ArrayList<String>();
					list.add("plugin1");
					list.add("plugin2");
					list.add("plugin3");
					yaml.set("whitelist", list);
					
					ArrayList<String> list1 = new ArrayList<String>();
					list1.add("+abc");
					list1.add(".server");
					list1.add(".op");
					yaml.set("blockchat", list1);
					
					ArrayList<String> list2 = new ArrayList<String>();
					list2.add("/bukkit:help");
					list2.add("/bukkit:pl");
					list2.add("/command3");
					yaml.set("blockedcommands", list2);
					
					ArrayList<String> list3 = new ArrayList<String>();
					list3.add("AvDev");
					list3.add("user2");
					list3.add("ASuperMinecraftName");
					yaml.set("whitelistglobalban", list3);
					
					yaml.set("kickonuseblocked", true);
					
					yaml.set("maxglobalbans", 5);
					
					yaml.set("globalban", true);
					
					yaml.set("version", AntiVirus.version);
					
					config = yaml;
					AntiVirus.update = true;
					
					try {
						yaml.save(configFile);
					} catch (IOException e) {
						System.out.println("Erro with file Saving!");
					}
					
		} else {
			YamlConfiguration yaml = new YamlConfiguration();
			try {
				yaml.load(configFile);
			} catch (IOException | InvalidConfigurationException e) {
				System.out.println("Config Error!");
			}
			if (AntiVirus.version.equals(yaml.get("version")) == false) {
				AntiVirus.update = true;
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
