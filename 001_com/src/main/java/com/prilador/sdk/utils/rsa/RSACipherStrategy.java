package com.prilador.sdk.utils.rsa;

import com.prilador.sdk.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密, 超过一块的明文分块加密, 结果Base64
 */
public class RSACipherStrategy {

	private RSAPublicKey publicKey;

	/**
	 * Must run before encrypt, which uses publicKey.
	 */
	public void initPublicKey(String base64X509) throws Exception {
		X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(base64X509));
		publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
	}

	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] data = plain.getBytes("UTF-8");
		// PKCS#1 v1.5 padding takes 11 bytes per block, so a 2048-bit key (256 bytes) fits at most
		// 245 plaintext bytes per block.
		int block = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += block) {
			// Each chunk is encrypted on its own and the outputs are joined. For example, 300
			// bytes with a 2048-bit key gives 512 bytes before Base64. Empty input gives an empty
			// result.
			out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
		}
		return Base64.encode(out.toByteArray());
	}
}
