/*
 * Returns the 32-byte SHA-256 digest of a byte array, creating a new MessageDigest on each call.
 */
package com.transsion.xuanniao.account.comm.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Utils {
    public static byte[] getSHA256(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
