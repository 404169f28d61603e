package com.quadatro.viva.globaltools;

/**
 * Encrypts and decrypts short texts (passwords, PINs, the session key) with the character cipher
 * of the socket protocol (CharTransform).
 */
public class Encryptor {

    public static Encryptor instance;

    public static synchronized Encryptor getInstance() {
        if (instance == null) {
            instance = new Encryptor();
        }
        return instance;
    }

    /**
     * Only letters and digits can be encrypted; anything else (or null) is refused.
     */
    public String encrypt(String text) throws InvalidInputException {
        check(text);
        char[] chars = text.toCharArray();
        new CharTransform().encrypt(chars);
        return new String(chars);
    }

    public String decrypt(String text) throws InvalidInputException {
        if (text == null) {
            throw new InvalidInputException();
        }
        char[] chars = text.toCharArray();
        new CharTransform().decrypt(chars);
        return new String(chars);
    }

    static void check(String text) throws InvalidInputException {
        if (text == null) {
            throw new InvalidInputException();
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isLetterOrDigit(text.charAt(i))) {
                throw new InvalidInputException();
            }
        }
    }
}
