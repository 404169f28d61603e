package app.merchant;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * AES/CBC with PKCS5 padding over Base64 text. The key text is hashed with SHA-256 into a 256-bit
 * key and the IV text with MD5 into the 16-byte IV, so any key and IV strings can be used.
 */
public class AesCipher {

    private static AesCipher instance;

    public static synchronized AesCipher getInstance() {
        if (instance == null) instance = new AesCipher();
        return instance;
    }

    @SneakyThrows
    public String encrypt(String plainText, String key, String iv) {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), ivSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    @SneakyThrows
    public String decrypt(String cipherText, String key, String iv) {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), ivSpec(iv));
        byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private static IvParameterSpec ivSpec(String iv) throws Exception {
        return new IvParameterSpec(MessageDigest.getInstance("MD5").digest(iv.getBytes(StandardCharsets.UTF_8)));
    }
}
