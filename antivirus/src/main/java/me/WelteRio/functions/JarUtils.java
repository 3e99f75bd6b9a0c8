/*
 * Works with the plugin's own jar: one helper copies a named entry out of the jar this class was
 * loaded from onto disk, the other turns a file path into a file URL.
 */
package me.WelteRio.functions;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarUtils {

	// Copies an entry of the plugin's own jar to dest; a missing entry copies nothing
	public static void extractFromJar(String name, String dest) throws Exception {
		// The code source location is the jar holding this class; going through toURI keeps
		// escaped characters in the path from ending up in the File name.
		File self = new File(JarUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (JarFile jar = new JarFile(self)) {
			JarEntry entry = jar.getJarEntry(name);
			if (entry == null) {
				return;
			}
			File file = new File(dest);
			// getParentFile is null for a bare file name, so dest needs a directory part.
			file.getParentFile().mkdirs();
			try (InputStream in = jar.getInputStream(entry)) {
				// REPLACE_EXISTING makes a second extraction over an earlier copy succeed instead
				// of throwing.
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public static URL getJarUrl(File file) throws Exception {
		return file.toURI().toURL();
	}
}
