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
     * Any text can be encrypted; only null is refused.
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
    }
}
