/*
 * Hashes a byte array with MD5 and returns the digest as a decimal string.
 */
package com.galnedex.prinerex.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class CheckSum {

	public static String createMD5(byte[] buffer) {

		String output = "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			md.update(buffer);

			byte[] messageDigest = md.digest();

			// Signum 1 reads the 16 digest bytes as a non-negative number; toString then gives
			// base 10, not hex, and drops leading zeros.
			BigInteger biggy = new BigInteger(1, messageDigest);

			output = biggy.toString();

		} catch (Exception exc) {
			throw new RuntimeException("Unable to process file for MD5", exc);
		}

		return output;

	}
}
