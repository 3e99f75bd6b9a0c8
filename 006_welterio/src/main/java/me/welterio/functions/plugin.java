/*
 * Checks loaded plugins against the remote database and drives the full scan. getplugin_name
 * hashes a plugin's jar, asks getplugin_md5 about that hash and returns a positional list of
 * fields that both the scan command and scan_all read by index. scan_all walks every loaded plugin
 * not on the whitelist, sorts rated ones into six groups, uploads unknown ones through
 * upload_plugin and reports the results to the sender. The shared scan_run flag lets only one scan
 * run at a time.
 */
package me.welterio.functions;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.welterio.main;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class plugin {

	/**
	 * True while a scan is in progress; compareAndSet in scan_all claims it, and the finally block
	 * clears it even when the scan throws.
	 */
	static final AtomicBoolean scan_run = new AtomicBoolean();

	public static List<String> getplugin_md5(String md5) {
		String back = query.send("q=getplugin_md5&a=" + md5);
		// Callers read field 0 first, where none marks a hash the database does not know.
		List<String> info = new ArrayList<String>(Arrays.asList(back.split("//")));
		return info;
	}

	public static List<String> getplugin_name(String name) {

		Plugin pl = Bukkit.getPluginManager().getPlugin(name);
		if (pl != null) {
			try {
				// The code source location is a file: URL; substring(5) strips the 'file:' prefix,
				// and URLDecoder turns escapes such as %20 back into the jar's path.
				String md = md5.getMD5Checksum(
						URLDecoder.decode(pl.getClass().getProtectionDomain().getCodeSource().getLocation().toString().substring(5)));
				List<String> back = getplugin_md5(md);
				// For an unknown hash the list is padded to seven fields so that index 5 is the
				// version and index 6 the checksum, matching the known case, where those two are
				// appended to the reply.
				if (back.get(0).equals("none")) {
					List<String> info = new ArrayList<String>();
					info.add(pl.getDescription().getName());
					info.add("nicht gefunden");
					info.add("nicht gefunden");
					info.add("nicht gefunden");
					info.add("nicht gefunden");
					info.add(pl.getDescription().getVersion());
					info.add(md);
					return info;
				} else {
					back.add(pl.getDescription().getVersion());
					back.add(md);
					return back;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// reported like a plugin that is not in the database
				return new ArrayList<String>(Arrays.asList(pl.getDescription().getName(), "nicht gefunden", "nicht gefunden",
						"nicht gefunden", "nicht gefunden", pl.getDescription().getVersion(), "nicht gefunden"));
			}
		}
		// With no loaded plugin of that name the list has nine fields, and index 4 holds 0 rather
		// than nicht gefunden.
		List<String> info = new ArrayList<String>();
		info.add(name);
		info.add("nicht gefunden");
		info.add("nicht gefunden");
		info.add("nicht gefunden");
		info.add("0");
		info.add("nicht gefunden");
		info.add("nicht gefunden");
		info.add("0.0");
		info.add("nicht gefunden");
		return info;
	}

	public static boolean test_status(String code) {

		String back = query.send("q=test_status&a=" + code);
		// Only the exact reply ok counts as true.
		if (back.equals("ok")) {
			return true;
		} else {
			return false;
		}
	}

	public static String upload_plugin(String pluginName) {
		try {
			Plugin pl = Bukkit.getPluginManager().getPlugin(pluginName);
			FileUpload fileUpload = new FileUpload();
			// The jar is located the same way as in getplugin_name and sent as the multipart field
			// datei under its file name, with the checksum in the query string.
			File file = new File(URLDecoder.decode(pl.getClass().getProtectionDomain().getCodeSource().getLocation().toString().substring(5)));
			String md = md5.getMD5Checksum(
					URLDecoder.decode(pl.getClass().getProtectionDomain().getCodeSource().getLocation().toString().substring(5)));
			String response = fileUpload.executeMultiPartRequest("http://antivirus-server.example/query.php?q=test_plugin&a=" + md, file,
					file.getName(), "datei");
			return response;
		} catch (Exception e) {
			// Any failure, including a null plugin, returns Error, which scan_all uses to leave
			// the plugin out of its uploaded list.
			System.out.println(
					"§4§lFailed to upload " + pluginName + " has the path letters? (lettes not allowed!)");
			return "Error";
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean scan_all(CommandSender s, boolean is_auto) {
		if (scan_run.compareAndSet(false, true)) {
			try {
			List n1 = new ArrayList();
			List n2 = new ArrayList();
			List n3 = new ArrayList();
			List n4 = new ArrayList();
			List n5 = new ArrayList();
			List n6 = new ArrayList();
			List upload = new ArrayList();
			s.sendMessage("§a§lPhase 1/3");
			String a1 = "";
			String a2 = "";
			String a3 = "";
			String a4 = "";
			String a5 = "";
			String a6 = "";
			String up = "";
			for (Plugin p : Bukkit.getPluginManager().getPlugins()) {
				// The whitelist is read again for each plugin; names on it are neither rated nor
				// uploaded.
				List<String> ausnahme = main.getInstance().getConfig().getList("whitelist");
				if (!ausnahme.contains(p.getName())) {
					List<String> info = getplugin_name(p.getName());
					// nicht gefunden at index 4 marks a plugin that is missing from the database
					// or could not be hashed; it is queued for upload in phase 2.
					if (info.get(4).equals("nicht gefunden")) {
						s.sendMessage("Not found " + p.getName());
						upload.add(p.getName());
					} else {
						// Index 3 is the rating used for the groups below; a value outside 1 to 6
						// is printed but joins no group, and a non-numeric one throws out of
						// scan_all after finally clears scan_run.
						s.sendMessage(secretcolor.get_color(Integer.parseInt(info.get(3))) + p.getName() + " scanned");
						if (info.get(3).equals("6")) {
							n6.add(p.getName());
						} else if (info.get(3).equals("5")) {
							n5.add(p.getName());
						} else if (info.get(3).equals("4")) {
							n4.add(p.getName());
						} else if (info.get(3).equals("3")) {
							n3.add(p.getName());
						} else if (info.get(3).equals("2")) {
							n2.add(p.getName());
						} else if (info.get(3).equals("1")) {
							n1.add(p.getName());
						}
						// AUTODISABLE
						if (main.getInstance().getConfig().getInt("autodisable") != 0) {
							if (Integer.parseInt(info.get(3)) >= main.getInstance().getConfig().getInt("autodisable")) {
								// Disabling is handed to the main thread with runTask because
								// scan_all may run asynchronously; the message below is sent
								// before that task runs.
								Bukkit.getScheduler().runTask(main.getInstance(), new Runnable() {
									public void run() {
										p.getPluginLoader().disablePlugin(p);
									}
								});
								s.sendMessage("§4§l[AUTODISABLE] " + info.get(0) + " has been disabled!");
							}
						}
					}
				}
			}
			s.sendMessage("§a§lPhase 2/3");
			// Each group is joined with a trailing ', ', so two names give 'A, B, '.
			for (Object name : n1) {
				a1 += name + ", ";
			}
			for (Object name : n2) {
				a2 += name + ", ";
			}
			for (Object name : n3) {
				a3 += name + ", ";
			}
			for (Object name : n4) {
				a4 += name + ", ";
			}
			for (Object name : n5) {
				a5 += name + ", ";
			}
			for (Object name : n6) {
				a6 += name + ", ";
			}
			// Uploads run one after another on this thread, and only successful ones are added to
			// up, separated by ',' without a space.
			for (Object name : upload) {
				s.sendMessage("§eUploading " + name); 
				if (!"Error".equals(upload_plugin((String) name))) {
					up += name + ",";
				}
			}
			s.sendMessage("§a§lPhase 3/3");
			s.sendMessage("");
			s.sendMessage("§e§l###############Result#################"); 
			s.sendMessage("§eNote 1: " + a1);
			s.sendMessage("§eNote 2: " + a2);
			s.sendMessage("§eNote 3: " + a3);
			s.sendMessage("§eNote 4: " + a4);
			s.sendMessage("§eNote 5: " + a5);
			s.sendMessage("§eNote 6: " + a6);
			s.sendMessage("§eUploaded for testing: " + up);
			s.sendMessage("§7Note 1 Good ... Note 6 Very bad"); 
			s.sendMessage("");
			s.sendMessage(
					"§eNew plug-ins are scanned please wait 5 minutes then you should usually be finished scanning."); 
			} finally {
				scan_run.set(false);
			}
			return true;
		} else {
			// A call made while a scan is running only gets this notice and still returns true.
			s.sendMessage("§ePlugins werden gerade schon gescannt...");
			return true;
		}
	}

}
