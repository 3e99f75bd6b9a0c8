package me.WelteRio.functions;

import org.json.JSONException;
import org.json.JSONObject;

public class TestMCLeaks  {

	public static boolean isMCLeaksIP(String IP) {
		JSONObject json = new JSONObject();
		try {
			json = json.getJSONObject("http://api.av-plugin.example/query_v2.php?q=ismcleaksip&a=" + IP);
		} catch (JSONException e) {
			json.put("request", false);
		}
		return json.getBoolean("request");
	}
}
