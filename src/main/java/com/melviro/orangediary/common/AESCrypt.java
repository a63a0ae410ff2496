/*
 * encrypt and decrypt build the cipher the same way, differing only in mode, so text from encrypt
 * is read back by decrypt given the same password and the same Base64 flags.
 */
package com.melviro.orangediary.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES string encryption with a password: the key is SHA-256 of the password, AES/CBC/PKCS5Padding
 * with an all-zero IV, so the same input always gives the same Base64 (NO_WRAP) text.
 */
public class AESCrypt {

    private static final byte[] IV = new byte[16];

    private static Cipher cipher(int mode, String password) throws GeneralSecurityException {
        // SHA-256 always yields 32 bytes, so the key is a 256-bit AES key whatever the password's
        // length.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encrypt(String password, String message) throws GeneralSecurityException {
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, password).doFinal(message.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(cipherText, Base64.NO_WRAP);
    }

    public static String decrypt(String password, String base64CipherText) throws GeneralSecurityException {
        // A wrong password usually fails the padding check and throws a GeneralSecurityException
        // such as BadPaddingException; text that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, password).doFinal(Base64.decode(base64CipherText, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
