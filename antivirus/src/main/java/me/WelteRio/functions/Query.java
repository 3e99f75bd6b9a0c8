/*
 * Wraps the calls to the AV server. Most methods GET a query_v2.php URL through JsonReader and
 * turn connection or parse failures into a JSON object with an error key. send instead POSTs raw
 * form parameters to query.php and returns the body as one string, or 'Error'. Plugin lookups
 * locate the jar through the plugin class's code source and hash it with md5; they then either ask
 * for a stored result by that hash or upload the file under it.
 */
package me.WelteRio.functions;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.json.JSONException;
import org.json.JSONObject;

public class Query {
	
	public static JSONObject getInfo() {
		JSONObject json = new JSONObject();
		try {
			json = JsonReader.getJson("http://api.av-plugin.example/query_v2.php?q=info");
		} catch (IOException | JSONException e) {
			json.put("error", "Cannot connect to the av server!");
		}
		
		return json;
	}

	public static boolean checkConnection() {
		  JSONObject json = new JSONObject();
		  try {
			json = JsonReader.getJson("http://api.av-plugin.example/query_v2.php");
			// getBoolean throws if the key is missing or not boolean, and the catch turns that
			// into false, so only an explicit false maintace flag counts as reachable.
			if(json.getBoolean("maintace") == false) {
				return true;
			}else
			{
				return false;
			}
		} catch (IOException | JSONException e) {
			return false;
		}
	}
	
	
	public static JSONObject getPlugin(String name) {
		JSONObject json = new JSONObject();
		if(existPlugin(name)) {
		Plugin pl = Bukkit.getPluginManager().getPlugin(name);
		String md = "";
		try {
			 // substring(5) drops the 'file:' prefix of the code source URL, and URLDecoder turns
			 // escapes such as %20 back into characters to get a file path.
			 md = md5.getMD5Checksum(URLDecoder.decode(pl.getClass().getProtectionDomain().getCodeSource().getLocation().toString().substring(5)));
		}catch (Exception e1) {
			json.put("error", "The plugin contains spaces please remove this!");
		}
		// If hashing failed, md stays empty and the query still runs; a successful reply replaces
		// json, dropping the error put above.
		try {
			json = JsonReader.getJson("http://api.av-plugin.example/query_v2.php?q=getplugin&a=" + md);
		} catch (IOException | JSONException e) {
			json.put("error", "Cannot connect to the av server!");
		}
		}else
		{
			json.put("error", "Cannot find that plugin");
		}
		return json;
	}
	
	
	
	public static boolean existPlugin(String name) {
			for (Plugin pl : Bukkit.getPluginManager().getPlugins()) {
				if(pl.getName().equals(name)) {
					return true;
				}
			}
			return false;
	}
	
	
	public static String upload_plugin(String plugin) {
		try {
		Plugin pl = Bukkit.getPluginManager().getPlugin(plugin);
		FileUpload fileUpload = new FileUpload();
		// Uses the same path derivation as getPlugin; the hash names the upload and 'datei' is the
		// form field carrying the file.
		File file = new File(URLDecoder.decode(pl.getClass().getProtectionDomain().getCodeSource().getLocation().toString().substring(5)));
		 String md =	md5.getMD5Checksum(URLDecoder.decode(pl.getClass().getProtectionDomain().getCodeSource().getLocation().toString().substring(5)));
	     String response = fileUpload.executeMultiPartRequest("http://api.av-plugin.example/query_v2.php?q=upload&a=" + md, file, file.getName(), "datei");
	      System.out.println(response);
		return response;
		}catch (Exception e) {
			// Any failure, including a null pl for an unknown plugin name, ends here and returns
			// 'Error'.
			System.out.println("§4§lFailed to upload " + plugin + " has the path letters? (lettes not allowed!)");
			return "Error";
		}
	}
	
	
	public static JSONObject sendInfo(JSONObject json) {
		JSONObject jsonObject = new JSONObject();
		// Preset so an IOException returns this error object; a non-JSON reply throws org.json's
		// unchecked JSONException, which is not caught here.
		jsonObject.put("error", "Cannot connect to the av server!");
		try {
		 String url = "http://api.av-plugin.example/query_v2.php?q=send";
		 URL obj = new URL(url);
		 HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		 con.setRequestMethod("POST");
		 con.setRequestProperty("User-Agent", "AntiVirus");
		 con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		 con.setDoOutput(true);
		 DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		 // The body repeats q=send behind a leading '?', and json is URL-encoded as UTF-8.
		 wr.writeBytes("?q=send" + "&json=" + URLEncoder.encode(json.toString(), "UTF-8"));
		 wr.flush();
		 wr.close();
		   BufferedReader in = new BufferedReader(
		           new InputStreamReader(con.getInputStream()));
		   String inputLine;
		   StringBuffer response = new StringBuffer();
		   while ((inputLine = in.readLine()) != null) {
		   	response.append(inputLine);
		   }
		   jsonObject = new JSONObject(response.toString());
		   in.close();
		   return jsonObject;
		} catch (IOException e) {

			e.printStackTrace();
		}
	
		  return jsonObject;
	}
	
	
	
	public static String send(String urlParameters) {
		try {
	    String url = "http://api.av-plugin.example/query.php";
	    URL obj = new URL(url);
	    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
	    con.setRequestMethod("POST");
	    con.setRequestProperty("User-Agent", "AntiVirus");
	    con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
	    con.setDoOutput(true);
	    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
	    wr.writeBytes(urlParameters);
	    wr.flush();
	    wr.close();
	    BufferedReader in = new BufferedReader(
	            new InputStreamReader(con.getInputStream()));
	    String inputLine;
	    StringBuffer response = new StringBuffer();
	    // readLine strips line breaks, so a multi-line reply arrives joined into one string;
	    // callers split it on '//'.
	    while ((inputLine = in.readLine()) != null) {
	    	response.append(inputLine);
	    }
	    in.close();
	  return response.toString();
		}catch (Exception e) {
			// Callers get 'Error' for any failure, the same string a server reply of 'Error' would
			// give.
			return "Error";
		}
	

	}
	
}
