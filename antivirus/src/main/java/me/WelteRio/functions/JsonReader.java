package me.WelteRio.functions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonReader {

	// Reads the answer of that address as a JSON object
	public static JSONObject getJson(String url) throws IOException, JSONException {
		// The reply must be a JSON object; a top-level array or plain text throws JSONException.
		try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
			return new JSONObject(new JSONTokener(in));
		}
	}
}
