package me.WelteRio.functions;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

public class md5 {

	// The MD5 of that file as 32 lowercase hex digits
	public static String getMD5Checksum(String filename) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		// Signum 1 keeps the number positive, and %032x restores the leading zeros the BigInteger
		// drops.
		return String.format("%032x", new BigInteger(1, digest.digest(Files.readAllBytes(Paths.get(filename)))));
	}
}
