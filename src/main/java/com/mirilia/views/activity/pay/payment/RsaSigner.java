/*
 * Signs a string with an RSA private key supplied as Base64 text of a PKCS#8 key, and returns the
 * signature as Base64, using Base64Codec in both directions. The caller picks SHA-256 or SHA-1 as
 * the digest.
 */
package com.mirilia.views.activity.pay.payment;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
	 private static final String KEY_ALGORITHM = "RSA";

	    /** * 签名算法 */
	    private static final String SIGN_ALGORITHM_SHA1 = "SHA1WithRSA";
	    
	    private static final String SIGN_ALGORITHM_SHA256 = "SHA256WithRSA";

	    /** * 字符编码 */
	    private static final String CHARSET = "UTF-8";

	    /**
	     * true selects SHA256WithRSA and false selects SHA1WithRSA.
	     */
	    private static String getSignAlgorithm(boolean is256sgin) {
	    	return is256sgin? SIGN_ALGORITHM_SHA256 :SIGN_ALGORITHM_SHA1;
	    }

	    /**
	     * 使用RSA私钥签名并转换成Base64字符串
	     *
	     * @param content    待签名内容
	     * @param privateKey 私钥
	     * @return 返回签名字符串，签名失败返回null
	     */
	    public static String sign(String content, String privateKey,boolean is256sign) {
	        // 签名
	        String sign = null;
	        try {
	            // 装载私钥
	            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey));
	            KeyFactory kf = KeyFactory.getInstance(KEY_ALGORITHM);
	            PrivateKey priKey = kf.generatePrivate(priPKCS8);

	            // 实例化Signature并签名
	            Signature signature = Signature.getInstance(getSignAlgorithm(is256sign));
	            signature.initSign(priKey);
	            // The content is signed as its UTF-8 bytes, so a verifier must hash the same
	            // encoding.
	            signature.update(content.getBytes(CHARSET));
	            sign = Base64Codec.encode(signature.sign());
	        } catch (Exception e) {
	            // Any failure, such as undecodable key text or an unsupported algorithm, is
	            // printed and leaves sign as null.
	            e.printStackTrace();
	        }
	        return sign;
	    }
}
