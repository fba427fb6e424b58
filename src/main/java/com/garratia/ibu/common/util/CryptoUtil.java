package com.garratia.ibu.common.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名与登录加密。
 * seed: 16 random hex digits, sent in the SEED header of every request;
 * key = first 16 hex digits of SHA1(seed); signiture = SHA1(body + "&key=" + key);
 * AESencode: AES/ECB/PKCS5Padding with the key's 16 ASCII bytes, written as lower-case hex.
 */
public class CryptoUtil {

	public static String SHA1(String str) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getSeed() {
		byte[] b = new byte[8];
		new SecureRandom().nextBytes(b);
		return hex(b);
	}

	public static String getKey(String seed) {
		return SHA1(seed).substring(0, 16);
	}

	public static String AESencode(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return hex(cipher.doFinal(plain.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
