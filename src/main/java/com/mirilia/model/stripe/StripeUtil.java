/*
 * Encrypts a string with an RSA public key and returns the result as Base64. The first method
 * reads the key from the rsa_public_key.pem asset, while the second gets it from
 * RsaUtil.loadPublicKeyFromContext.
 */
package com.mirilia.model.stripe;

import android.content.Context;
import android.content.res.AssetManager;

import com.mirilia.utils.codec.Base64Util;
import com.mirilia.utils.crypto.RsaUtil;

import java.io.InputStream;
import java.security.PublicKey;

public class StripeUtil {
	
	public static String stripeCardJsonEncode(Context ctx,String in) throws Exception
	{
		AssetManager am = ctx.getResources().getAssets();
		InputStream is = am.open("rsa_public_key.pem");
		PublicKey publicKey = RsaUtil.loadPublicKey(is);
		// getBytes uses the platform default charset, so the encrypted bytes depend on it.
		byte[] data = in.getBytes();
		byte[] en_data = RsaUtil.encrypt(data, publicKey);
		String ret = Base64Util.encode(en_data);
		return ret;
	}
	
	public static String stripeCardEncode(Context ctx ,String in)throws Exception
	{
		PublicKey publicKey = RsaUtil.loadPublicKeyFromContext(ctx);
		byte[] data = in.getBytes();
		byte[] encryptedData = RsaUtil.encrypt(data, publicKey);
		String ret = Base64Util.encode(encryptedData);
		return ret;
	}
}
