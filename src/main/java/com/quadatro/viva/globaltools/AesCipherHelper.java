/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, taking the key and IV as
 * Base64 text and producing or reading Base64 ciphertext. getInstance lazily creates one shared
 * helper and rebuilds its Cipher on every call, so crypt, encrypt and decrypt depend on
 * getInstance or initCipher having run first. Each crypt call overwrites the shared key and iv
 * fields. containsArabic decides whether encryption pads the plaintext with extra bytes, and
 * shiftCharacters is a separate string transform that the opposite reverse flag undoes.
 */
package com.quadatro.viva.globaltools;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipherHelper {
    // Global characteristics
    public static AesCipherHelper instance;
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Null until initCipher succeeds; if Cipher.getInstance fails, the exception is printed and
     * the previous cipher is kept.
     */
    public Cipher cipher;
    /**
     * Decoded key bytes from the latest crypt call, like iv below; initCipher resets them to
     * zero-filled arrays of 32 and 16 bytes.
     */
    public byte[] key;
    public byte[] iv;

    // Plain enum implementation
    public enum CipherMode {
        ENCRYPT, DECRYPT;

        public static CipherMode[] getAll() {
            return new CipherMode[]{ENCRYPT, DECRYPT};
        }
    }

    public static AesCipherHelper getInstance() {
        if (instance == null)
            instance = new AesCipherHelper();

        // Runs on every call, not only on creation, so each caller finds a freshly created Cipher
        // in the shared instance.
        instance.initCipher();
        return instance;
    }

    /**
     * Walks by code point so a surrogate pair counts once, returning true at the first code point
     * in U+0600 to U+06E0; an empty string gives false.
     */
    public static boolean containsArabic(String string) {
        for (int i = 0; i < string.length(); ) {
            int codePoint = string.codePointAt(i);
            if (codePoint >= 0x0600 && codePoint <= 0x06E0) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * A negative shift counts as 0, and a null or empty string, or one no longer than the shift,
     * is returned unchanged. Example with shift 1 and reverse false: "bcde" gives "adce"; shifting
     * "adce" with reverse true gives back "bcde".
     */
    public static String shiftCharacters(String aString, int aShiftRight, boolean reverse) {
        if (aShiftRight < 0)
            aShiftRight = 0;
        if (!TextUtils.isEmpty(aString) && aString.length() > aShiftRight) {
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < aString.length() - aShiftRight; index++)
                // Shift each character by one, the direction alternating with its position
                builder.append((char) (((index % 2 == 0) == reverse) ? aString.charAt(index) + 1 : aString.charAt(index) - 1));

            if (aShiftRight > 0)
                // Append the last aShiftRight characters unchanged
                builder.append(aString.substring(aString.length() - aShiftRight));

            aString = builder.toString();
        }
        return aString;
    }

    public String decrypt(String cipherText, String key, String iv) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return this.crypt(cipherText, key, CipherMode.DECRYPT, iv);
    }

    public String encrypt(String plainText, String key, String iv) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return this.crypt(plainText, key, CipherMode.ENCRYPT, iv);
    }

    /**
     * Decodes key and IV from Base64 on each call; Cipher.init rejects a key that is not 16, 24 or
     * 32 bytes and an IV that is not 16 bytes. A null mode throws on equals.
     */
    public final String crypt(String aMessage, String anAesKey, CipherMode cipherMode, String iv) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        String outText = "";

        this.key = Base64.decode((anAesKey).getBytes(), Base64.NO_WRAP);
        this.iv = Base64.decode(iv.getBytes(), Base64.NO_WRAP);

        SecretKeySpec k = new SecretKeySpec(this.key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(this.iv);

        if (cipherMode.equals(CipherMode.ENCRYPT)) {
            cipher.init(Cipher.ENCRYPT_MODE, k, ivParameterSpec);
            byte[] encryptedTextBytes;
            // With Arabic text the UTF-8 bytes are extended by 18 zero bytes before encryption,
            // and those zeros come back from decrypt. Example: 10 UTF-8 bytes become 28, PKCS7
            // pads them to 32, and Base64 gives 44 characters.
            if (containsArabic(aMessage)) {
                byte[] textBytes = aMessage.getBytes("UTF-8");
                textBytes = Arrays.copyOfRange(textBytes, 0, textBytes.length + 18);
                encryptedTextBytes = cipher.doFinal(textBytes);
            } else
                encryptedTextBytes = cipher.doFinal(aMessage.getBytes("UTF-8"));
            outText = Base64.encodeToString(encryptedTextBytes, Base64.NO_WRAP);
        }

        if (cipherMode.equals(CipherMode.DECRYPT)) {
            cipher.init(Cipher.DECRYPT_MODE, k, ivParameterSpec);
            // The whole input must be Base64 ciphertext; a wrong key or IV usually surfaces as
            // BadPaddingException from doFinal. The bytes become text with the platform default
            // charset.
            byte[] bytesDecodedText = Base64.decode(aMessage.getBytes(), Base64.NO_WRAP);
            byte[] decryptedTextBytes = cipher.doFinal(bytesDecodedText);
            outText = new String(decryptedTextBytes);
        }

        return (outText);
    }

    public final void initCipher() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (Exception e) {
            e.printStackTrace();
        }

        key = new byte[32];
        iv = new byte[16];
    }
}
