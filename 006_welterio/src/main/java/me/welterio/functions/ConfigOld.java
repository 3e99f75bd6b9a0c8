/*
 * Prepares config.yml and configInfo.txt in the data folder from the bundled resources, and
 * rewrites the settings when the stored configversion differs from main.version. setupConfig
 * drives the sequence: it copies the info file, calls firstRun, then update_config, and finally
 * reloads. main.getInstance() must already be set, because every step reads it.
 */
package me.welterio.functions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import me.welterio.main;

// Old, dont use this for new code

public class ConfigOld {

	/**
	 * These are set by setupConfig; firstRun and update_config dereference them, so they must not
	 * be called first.
	 */
	public static File configFile;
	public static File infoFile;

	public static void setupConfig() {
		configFile = new File(main.getInstance().getDataFolder(), "config.yml");
		infoFile = new File(main.getInstance().getDataFolder(), "configInfo.txt");
		// When the data folder does not exist yet, this copy fails and only prints a stack trace;
		// firstRun then creates the folder and copies again.
		copy(main.getInstance().getResource("configInfo.txt"), infoFile);
		try {
			firstRun();
		} catch (Exception e) {
			e.printStackTrace();
		}
		update_config();
		main.getInstance().reloadConfig();
	}

	public static void firstRun() throws Exception {
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			copy(main.getInstance().getResource("config.yml"), configFile);
		}
		if (!infoFile.exists()) {
			infoFile.getParentFile().mkdirs();
			copy(main.getInstance().getResource("configInfo.txt"), infoFile);
			// A missing info file is treated as an older install, so config.yml is overwritten
			// with the bundled default and stamped with the current version.
			copy(main.getInstance().getResource("config.yml"), configFile);
			main.getInstance().getConfig().set("configversion", main.version);
			main.getInstance().saveConfig();
			main.getInstance().reloadConfig();
			System.out.println("Update auf 0.2.0 von 0.1.3 fertig!");
		}
	}

	public static void update_config() {
		// A missing configversion and a different one both count as outdated.
		if (main.getInstance().getConfig().getString("configversion") == null
				|| !main.getInstance().getConfig().getString("configversion").equals(main.version)) {
			try {
				// Wurde Config Version gefunden? k.A. also ist es eine alte
				// Version und wir aktualisieren sie!

				main.update = true;
				System.out.println("§eUpdate installed!");
				// Defaults written into the loaded config: three blocked commands, three blocked
				// chat prefixes, and kicking on use.
				List liste = new ArrayList();
				liste.add("/pl");
				liste.add("/bukkit:help");
				liste.add("/command");
				main.getInstance().getConfig().set("blockcommands", liste);
				List liste1 = new ArrayList();
				liste1.add("+abc");
				liste1.add("+op");
				liste1.add(".op");
				main.getInstance().getConfig().set("blockchat", liste1);
				main.getInstance().getConfig().set("kickonuseblocked", true);
				main.getInstance().getConfig().set("configversion", main.version);
				// Files.delete throws if configInfo.txt is absent, which skips the rest of this
				// block and goes to the catch.
				Files.delete(Paths.get(main.getInstance().getDataFolder() + "/configInfo.txt")); 
				// config.yml on disk is replaced by the bundled file, then saveConfig writes the
				// in-memory values set above over it.
				copy(main.getInstance().getResource("config.yml"), configFile);
				main.getInstance().saveConfig();
				main.getInstance().reloadConfig();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Streams the input in 1024-byte chunks; a null stream or a write failure is only printed,
	 * which can leave the file missing or partial.
	 */
	public static void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
