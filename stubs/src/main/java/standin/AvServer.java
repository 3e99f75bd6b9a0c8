// Stand-in for the servers the AntiVirus plugin talks to: its AntiVirus database servers
// (/query_v2.php, /query.php), BukkitDev's servermods API (/servermods/files) and the plugin-stats
// service (/plugin/<name>). An http server on 127.0.0.1 that the plugin's JVM reaches through
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>; it routes by path, whatever the host.
// Its whole state is one JSON data file, read on each request and written on each change;
// uploads and files to download lie in the data file's folder.
// Start: java -cp stubs.jar:lib/* standin.AvServer <port> <data file>
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AvServer {
	private final File data;
	private final File folder;

	private AvServer(File data) {
		this.data = data;
		this.folder = data.getAbsoluteFile().getParentFile();
	}

	public static HttpServer start(int port, File data) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new AvServer(data)::handle);
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		HttpServer http = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("AntiVirus server stand-in on 127.0.0.1:" + http.getAddress().getPort() + " with " + args[1]);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] answer;
		try {
			JSONObject db = data.exists() ? new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
			if (path.equals("/query_v2.php")) {
				answer = queryV2(db, query, exchange, body).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/query.php")) {
				answer = query(db, form(new String(body, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/servermods/files")) {
				// The whole projectIds value is one key, so a comma-separated list finds only what
				// is stored under that exact text, where the servermods API answers for each
				// listed ID.
				JSONArray files = object(db, "servermods").optJSONArray(query.get("projectIds"));
				answer = (files == null ? new JSONArray() : files).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/plugin/")) {
				JSONObject report = new JSONObject(new String(body, StandardCharsets.UTF_8));
				object(db, "reports").put(path.substring(8), report);
				save(db);
				answer = report.toString().getBytes(StandardCharsets.UTF_8);
			} else if (new File(folder, path).isFile()) {
				answer = Files.readAllBytes(new File(folder, path).toPath());
			} else {
				status = 404;
				answer = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			answer = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private JSONObject queryV2(JSONObject db, Map<String, String> query, HttpExchange exchange, byte[] body) throws IOException {
		String q = query.get("q");
		String a = query.get("a");
		if (q == null) {
			return new JSONObject().put("version", db.opt("version")).put("maintace", db.optBoolean("maintace"));
		} else if (q.equals("info")) {
			return new JSONObject().put("plugins", object(db, "plugins").length())
			        .put("testing", object(db, "testing").length()).put("version", db.opt("version"));
		} else if (q.equals("getplugin")) {
			JSONObject plugin = object(db, "plugins").optJSONObject(a);
			if (plugin != null) {
				return new JSONObject(plugin.toString()).put("exist", true);
			}
			return new JSONObject().put("exist", false).put("error", object(db, "testing").has(a)
			        ? "The plugin is still in testing!" : "The plugin is not in the AV database!");
		} else if (q.equals("upload")) {
			byte[] jar = part(exchange.getRequestHeaders().getFirst("Content-Type"), body, "datei");
			File file = new File(folder, "uploads/" + a + ".jar");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), jar);
			object(db, "testing").put(a, new JSONObject().put("file", "uploads/" + a + ".jar").put("size", jar.length));
			save(db);
			return new JSONObject().put("testing", object(db, "testing").length());
		} else if (q.equals("ismcleaksip")) {
			JSONArray ips = db.optJSONArray("mcleaks");
			boolean listed = false;
			for (int i = 0; ips != null && i < ips.length(); i++) {
				listed |= ips.getString(i).equals(a);
			}
			return new JSONObject().put("request", listed);
		} else if (q.equals("metrics")) {
			object(db, "metrics").put(query.get("b"), Integer.parseInt(a));
			save(db);
			return new JSONObject();
		}
		return new JSONObject().put("error", "Unknown query " + q);
	}

	// Bans are kept per player UUID: type, reason, who banned (c) and the server (b)
	private String query(JSONObject db, Map<String, String> form) throws IOException {
		String q = form.get("q");
		JSONArray bans = object(db, "bans").optJSONArray(form.get("a"));
		bans = bans == null ? new JSONArray() : bans;
		boolean fromServer = false;
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < bans.length(); i++) {
			JSONObject ban = bans.getJSONObject(i);
			fromServer |= ban.optString("server").equals(form.get("b"));
			list.append(i == 0 ? "" : "//").append(ban.optString("type")).append("//").append(ban.optString("reason"))
			        .append("//").append(ban.optString("who"));
		}
		if ("setban".equals(q)) {
			if (fromServer) {
				return "error";
			}
			bans.put(new JSONObject().put("type", "LOCAL").put("reason", form.get("d")).put("who", form.get("c"))
			        .put("server", form.get("b")));
			object(db, "bans").put(form.get("a"), bans);
			save(db);
			return String.valueOf(bans.length());
		} else if ("globalban".equals(q)) {
			return String.valueOf(bans.length());
		} else if ("isbanned".equals(q)) {
			return String.valueOf(fromServer);
		} else if ("getbans".equals(q)) {
			return bans.length() == 0 ? "0" : list.toString();
		}
		return "Unknown query " + q;
	}

	private static JSONObject object(JSONObject db, String key) {
		if (db.optJSONObject(key) == null) {
			db.put(key, new JSONObject());
		}
		return db.getJSONObject(key);
	}

	private void save(JSONObject db) throws IOException {
		folder.mkdirs();
		// written beside it and moved over it, so that a reader of the file never sees it half written
		File written = new File(folder, data.getName() + ".tmp");
		Files.write(written.toPath(), db.toString(2).getBytes(StandardCharsets.UTF_8));
		Files.move(written.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	private static Map<String, String> form(String raw) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
			        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	// The bytes of one field of a multipart/form-data body
	private static byte[] part(String contentType, byte[] body, String field) throws IOException {
		byte[] boundary = contentType.substring(contentType.indexOf("boundary=") + 9).getBytes(StandardCharsets.ISO_8859_1);
		MultipartStream stream = new MultipartStream(new ByteArrayInputStream(body), boundary, 4096, null);
		for (boolean next = stream.skipPreamble(); next; next = stream.readBoundary()) {
			String headers = stream.readHeaders();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.readBodyData(out);
			if (headers.contains("name=\"" + field + "\"")) {
				return out.toByteArray();
			}
		}
		throw new IOException("No field " + field);
	}
}
