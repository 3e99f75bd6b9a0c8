/*
 * Launches the packaged plugin in a fresh temporary folder inside a separate JVM running
 * standin.MinecraftServer, with AvServer answering the plugin's HTTP through the proxy properties.
 * A daemon reader thread adds each line of process output to a shared synchronized list; type
 * records a mark and writes to the process's stdin, and await and printed search only the lines
 * after that mark. Use it in this order: construct, add plugins or config, start, then type and
 * await, and close to end both servers.
 */
package me.WelteRio;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

import standin.AvServer;

// Runs the packaged plugin in the Minecraft server stand-in, in a folder of its own, with the
// AntiVirus stand-in answering through the proxy setting; types console lines and reads the output.
class TestServer implements AutoCloseable {
	/**
	 * Smallest data file: version 1.3, equal to the plugin's version, with maintenance off.
	 */
	static final String DB = "{\"version\": \"1.3\", \"maintace\": false}";
	final Path dir;
	final Path data;
	final HttpServer av;
	/**
	 * Written by the reader thread and read by test code; any view such as subList must be used
	 * while holding its lock.
	 */
	private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Index in lines where the output of the last type call begins.
	 */
	private int mark;
	private Process process;

	TestServer(String json) throws IOException {
		dir = Files.createTempDirectory("av-server");
		data = dir.resolve("avserver/data.json");
		Files.createDirectories(dir.resolve("plugins"));
		Files.createDirectories(data.getParent());
		// The system property plugin.jar names the packaged plugin under test.
		Files.copy(Paths.get(System.getProperty("plugin.jar")), dir.resolve("plugins/AntiVirus.jar"));
		Files.writeString(data, json);
		// Port 0 takes any free port; start reads the real one back for the proxy setting.
		av = AvServer.start(0, data.toFile());
	}

	static String uuid(String name) {
		// The offline-mode UUID: a name-based UUID of "OfflinePlayer:" plus the name, the same key
		// under which bans are stored.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	static String md5(Path file) throws Exception {
		// Signum 1 keeps the digest positive, and %032x pads to 32 hex digits so leading zeros are
		// kept.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))));
	}

	// A tiny plugin of that name in plugins/; returns its jar
	Path plugin(String name) throws IOException {
		// Each plugin.yml contains its own name, so jars with different names have different MD5s.
		Path jar = dir.resolve("plugins/" + name + ".jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
		        InputStream cls = TestServer.class.getResourceAsStream("/tiny/TinyPlugin.class")) {
			out.putNextEntry(new JarEntry("plugin.yml"));
			out.write(("name: " + name + "\nversion: '1.0'\nmain: tiny.TinyPlugin\n").getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new JarEntry("tiny/TinyPlugin.class"));
			cls.transferTo(out);
		}
		return jar;
	}

	Path config() {
		// The plugin keeps its config in the MCAntiVirus folder.
		return dir.resolve("plugins/MCAntiVirus/config.yml");
	}

	// Writes the plugin's config file before the server starts
	void writeConfig(String yaml) throws IOException {
		Files.createDirectories(config().getParent());
		Files.writeString(config(), yaml);
	}

	// Replaces text in the plugin's config file
	void editConfig(String from, String to) throws IOException {
		Files.writeString(config(), Files.readString(config()).replace(from, to));
	}

	JSONObject data() throws IOException {
		return new JSONObject(Files.readString(data));
	}

	// Waits for the stand-in's data to hold that key
	JSONObject awaitData(String key) throws Exception {
		// At most 200 tries 50 ms apart, about 10 seconds; if the key never appears, getJSONObject
		// throws.
		for (int i = 0; i < 200 && !data().has(key); i++) {
			Thread.sleep(50);
		}
		return data().getJSONObject(key);
	}

	TestServer start() throws IOException {
		String stubs = System.getProperty("stubs.dir");
		// The proxy properties send the plugin's plain HTTP requests to the local AvServer
		// whatever host they name; the classpath uses the ':' separator.
		process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Xshare:off",
		        "--add-opens", "java.base/java.net=ALL-UNNAMED", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + av.getAddress().getPort(),
		        "-cp", stubs + "/stubs.jar:" + stubs + "/lib/snakeyaml.jar", "standin.MinecraftServer")
		        .directory(dir.toFile()).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(),
		        StandardCharsets.UTF_8)).lines().forEach(lines::add));
		// Daemon, so a read that never ends cannot keep the test JVM running.
		reader.setDaemon(true);
		reader.start();
		// Waits for the server's "Done!" so commands typed after start are read.
		await("Done!");
		return this;
	}

	// Types console lines; await and printed look at what came after them
	void type(String... typed) throws IOException {
		// The mark is set before writing, so output that arrives while writing is still searched.
		mark = lines.size();
		OutputStream in = process.getOutputStream();
		for (String line : typed) {
			in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
		in.flush();
	}

	// Waits for the lines typed so far to be done: the server runs console lines one after another
	void sync() throws IOException {
		// "sync" is no command, so its unknown-command reply comes after everything typed before
		// it; putting the mark back lets later checks still see those earlier commands' output.
		int from = mark;
		type("sync");
		await("Unknown command");
		mark = from;
	}

	String await(String text) {
		// Gives up after 20 seconds and fails with the whole output so far.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Holding the list's lock keeps the reader from adding during the loop, which would
			// make the subList view throw ConcurrentModificationException.
			synchronized (lines) {
				for (String line : lines.subList(mark, lines.size())) {
					if (line.contains(text)) {
						return line;
					}
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		// fail always throws, so the return is never reached.
		return fail("No \"" + text + "\" in:\n" + String.join("\n", lines));
	}

	boolean printed(String text) {
		synchronized (lines) {
			return lines.subList(mark, lines.size()).stream().anyMatch(line -> line.contains(text));
		}
	}

	String output() {
		synchronized (lines) {
			return String.join("\n", lines);
		}
	}

	@Override
	public void close() throws Exception {
		// process is null when start was never called, and then only the AV server is stopped.
		if (process != null) {
			try {
				type("stop");
			} catch (IOException e) {
				// already ended
			}
			// "stop" asks the server to shut down; if it is still running after 10 seconds, it is
			// killed.
			if (!process.waitFor(10, TimeUnit.SECONDS)) {
				process.destroyForcibly();
			}
		}
		// The AV server is stopped last, once the plugin can no longer send to it.
		av.stop(0);
	}
}
