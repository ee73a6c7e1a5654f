/*
 * RSA helpers that take an X.509 public key as Base64. One encrypts a UTF-8 string and returns
 * Base64 text; the other verifies a signature against a digest computed beforehand. Both rebuild
 * the key from its Base64 form on every call.
 */
package com.transsion.xuanniao.account.comm.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncryptUtil {
    private static PublicKey publicKey(String base64) throws Exception {
        // Decodes the Base64 text to SubjectPublicKeyInfo bytes; malformed input throws, and the
        // exception passes to the caller.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(base64Decode(base64)));
    }

    /** RSA/ECB/PKCS1Padding with the X.509 public key, Base64 without line breaks. */
    public static String encrypt(String plain, String publicKeyBase64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(publicKeyBase64));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }

    /** Verifies an RSA signature made over the given SHA-256 digest. */
    public static boolean checkSignature(byte[] sha256, String signatureBase64, String publicKeyBase64) throws Exception {
        // NONEwithRSA does no hashing of its own, so the digest passed in is checked as given
        // rather than hashed again.
        Signature signature = Signature.getInstance("NONEwithRSA");
        signature.initVerify(publicKey(publicKeyBase64));
        signature.update(sha256);
        return signature.verify(base64Decode(signatureBase64));
    }
}
