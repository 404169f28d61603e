package app.merchant;

/**
 * Thrown by CryptoHelper when a value cannot be encrypted or decrypted, e.g. when a stored value
 * is plain characters rather than cipher text.
 */
public class OnlyCharactersException extends Exception {

    public OnlyCharactersException(String message, Throwable cause) {
        super(message, cause);
    }
}
