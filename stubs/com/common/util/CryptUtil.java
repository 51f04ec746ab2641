// Stand-in for the protocol cipher of the update and ad service (its cipher and key are the
// service's own and unknown): AES/CBC/PKCS5 with this stand-in's key, Base64-encoded. The stub
// server uses this same class, so the client and the server understand each other.
package com.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
    private static final byte[] KEY = "stub-server-key!".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "stub-server-iv!!".getBytes(StandardCharsets.US_ASCII);

    public String ifc_encrypt(String plain) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    public String ifc_decrypt(String encrypted) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted.trim()));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
