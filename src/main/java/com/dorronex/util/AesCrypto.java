/*
 * Encrypts text to Base64 and decrypts it back with AES under one fixed key shared by both
 * methods; any failure is printed and turned into a null return.
 */
package com.dorronex.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    private static final SecretKeySpec KEY = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");

    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            // The text is UTF-8 encoded before encryption, and the cipher pads it to the 16-byte
            // AES block size.
            byte[] byteContent = cipher.doFinal(content.getBytes("UTF-8"));
            return Base64.encodeToString(byteContent, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static String decrypt(String content){
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            // Undoes encrypt in reverse order, Base64 first and then AES, so the input must be
            // encrypt's output.
            byte[] byteRresult = Base64.decode(content.getBytes("UTF-8"),Base64.DEFAULT);
            return new String(cipher.doFinal(byteRresult));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null ;
    }
}
