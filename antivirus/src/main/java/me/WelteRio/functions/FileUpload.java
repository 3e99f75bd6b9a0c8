/*
 * Sends one file to a URL as a multipart/form-data POST and returns the response body as text;
 * each call builds its own HTTP client and closes it when done.
 */
package me.WelteRio.functions;

import java.io.File;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class FileUpload {

	// Posts the file as multipart/form-data under fieldName and returns the server's answer
	public String executeMultiPartRequest(String url, File file, String fileName, String fieldName) throws Exception {
		// createSystem makes the client follow JVM system properties such as http.proxyHost, which
		// is how TestServer routes the plugin's requests to its local AV server.
		try (CloseableHttpClient client = HttpClients.createSystem()) {
			HttpPost post = new HttpPost(url);
			post.setEntity(MultipartEntityBuilder.create()
			        .addBinaryBody(fieldName, file, ContentType.DEFAULT_BINARY, fileName).build());
			// The status code is not looked at: whatever body comes back is returned as it is.
			return EntityUtils.toString(client.execute(post).getEntity());
		}
	}
}
