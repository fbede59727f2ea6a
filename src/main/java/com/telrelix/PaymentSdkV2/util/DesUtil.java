package com.telrelix.PaymentSdkV2.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

	/** Decrypts Base64-encoded data with DES (ECB, PKCS5 padding) under the key's first 8 bytes. */
	public static String decrypt(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes and throws InvalidKeyException when the UTF-8 key is
		// shorter.
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		// A wrong key or corrupt data usually fails the padding check with BadPaddingException.
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
