// Stand-in for the protocol cipher of the update and ad service (its cipher and key are the
// service's own and unknown): AES/CBC/PKCS5 with this stand-in's key, Base64-encoded. The stub
// server uses this same class, so the client and the server understand each other.
package com.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
    private static final byte[] KEY = "stub-server-key!".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "stub-server-iv!!".getBytes(StandardCharsets.US_ASCII);

    public String ifc_encrypt(String plain) {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Throws IllegalArgumentException when the text is not this cipher's. */
    public String ifc_decrypt(String encrypted) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
