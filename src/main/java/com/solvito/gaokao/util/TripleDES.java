/*
 * Encrypts a UTF-8 string with DESede in ECB mode with PKCS5 padding and returns lowercase hex,
 * two characters per byte. The same input always gives the same output. Any failure is rethrown as
 * IllegalStateException, so callers handle no checked exceptions.
 */
package com.solvito.gaokao.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES (DESede/ECB/PKCS5Padding) under the fixed key below. keyEncrypt gives lowercase
 * hex, so the result can sit in a URL path segment as it is. The server holds the same key.
 */
public class TripleDES {

    private static final String KEY = "ExamRegisterDESedeKey#24";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    public static String keyEncrypt(String plain) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE,
                    factory.generateSecret(new DESedeKeySpec(KEY.getBytes("UTF-8"))));
            // Padding rounds up to the 8-byte block: 5 input bytes give 8 bytes, or 16 hex
            // characters, and 8 input bytes give 16.
            byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(encrypted.length * 2);
            for (byte b : encrypted) {
                // The shift sign-extends, so the mask keeps the high nibble. Byte 0xAB is -85, and
                // -85 >> 4 is -6; -6 & 0xf is 10, written as 'a'. The next line gives 'b'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("DESede encryption failed", e);
        }
    }
}
