/*
 * Asks the AV server whether an IP is flagged and returns its "request" boolean; a failed request
 * counts as not flagged.
 */
package me.WelteRio.functions;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TestMCLeaks {
	public static boolean isMCLeaksIP(String IP) {
		
		JSONObject json = new JSONObject();
		
		try {
			json = JsonReader.getJson("http://avserver.example/query_v2.php?q=ismcleaksip&a=" + IP);
		} catch (IOException | JSONException e) {
			json.put("request", false);
		}
		
		return json.getBoolean("request");
	}

}
