package com.callenor.haigou.wxapi;

import java.security.MessageDigest;

/**
 * MD5 of the pay fields, as lower-case hex; callers upper-case it for WeChat's sign.
 */
public class SignDigest {

	public static String digest(byte[] data) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder();
			for (byte b : md5) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
