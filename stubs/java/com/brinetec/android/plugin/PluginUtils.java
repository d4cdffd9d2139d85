// Stand-in for the Brinetec plug-in host's helpers com.brinetec.android.plugin.PluginUtils, which
// no registry serves: resource look-up by name, and encryption of the text the plug-in hands back
// with a JDK cipher (AES, keyed from the app's package name).
package com.brinetec.android.plugin;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PluginUtils {
	/** Id of the resource named name of the given type in the app's package; 0 when missing. */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * AES/ECB/PKCS5Padding of the UTF-8 text under the first 16 bytes of the SHA-256 of the app's
	 * package name, as Base64 without line breaks; an empty text when it can't be encrypted.
	 */
	public static String encrypt(Context context, String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(
					context.getPackageName().getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
