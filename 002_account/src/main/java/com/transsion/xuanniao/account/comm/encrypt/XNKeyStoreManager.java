/*
 * Keeps one RSA key pair under a fixed alias in the Android keystore, created the first time any
 * method needs the store. Encryption takes the public key from the stored certificate and needs no
 * user check. Decryption goes through getCipher, whose private key requires user authentication,
 * so the caller must unlock that cipher before passing it to decryptRSA.
 */
package com.transsion.xuanniao.account.comm.encrypt;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA key in the Android keystore for the fingerprint id: encrypted with the public key, decrypted
 * with a cipher that the fingerprint unlocks.
 */
public class XNKeyStoreManager {
    private static final String PROVIDER = "AndroidKeyStore";
    private static final String ALIAS = "xn_fingerprint_key";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public XNKeyStoreManager(Context context) {
    }

    /**
     * Loads the keystore and generates the pair only when the alias is missing, so every later
     * call reuses the same key. The declared PKCS1 padding matches TRANSFORMATION, which the
     * keystore enforces.
     */
    private KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance(PROVIDER);
        ks.load(null);
        if (!ks.containsAlias(ALIAS)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, PROVIDER);
            generator.initialize(new KeyGenParameterSpec.Builder(ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setUserAuthenticationRequired(true)
                    .build());
            generator.generateKeyPair();
        }
        return ks;
    }

    public Cipher getCipher() throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Init needs only the key handle. Because the key requires user authentication, doFinal on
        // this cipher fails until the user has authenticated for it.
        cipher.init(Cipher.DECRYPT_MODE, (PrivateKey) keyStore().getKey(ALIAS, null));
        return cipher;
    }

    public String encryptRSA(String plain) throws Exception {
        // With the default 2048-bit key and PKCS1 padding, the UTF-8 plain text must be at most
        // 245 bytes, which is 256 minus 11. The output is Base64 without line breaks.
        PublicKey key = keyStore().getCertificate(ALIAS).getPublicKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decryptRSA(String encrypted, Cipher cipher) throws Exception {
        // Expects the NO_WRAP Base64 text from encryptRSA and a cipher from getCipher that has
        // already been unlocked.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
