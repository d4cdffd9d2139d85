// Stand-in for the ShengPay express payment library's signer com.shengpay.express.smc.sign.RSA,
// which no registry serves. Signs with the JDK (SHA1withRSA over a Base64 PKCS#8 private key).
package com.shengpay.express.smc.sign;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSA {
	/** Base64 signature of content, or an empty text when the key or charset is unusable. */
	public static String sign(String content, String privateKey, String charset) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes(charset));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
