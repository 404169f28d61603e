package app.merchant;

/**
 * Encrypts and decrypts the merchant's sensitive values (passwords, card numbers, voucher PINs)
 * with AesCipher under the key and IV that AppUtils.decryptString uses too.
 */
public class CryptoHelper {

    private static CryptoHelper instance;

    private final String key;
    private final String iv;

    public CryptoHelper(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public static synchronized CryptoHelper getInstance() {
        if (instance == null) instance = new CryptoHelper("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
        return instance;
    }

    public String encrypt(String plainText) throws OnlyCharactersException {
        try {
            return AesCipher.getInstance().encrypt(plainText, key, iv);
        } catch (Exception e) {
            throw new OnlyCharactersException(e.getMessage(), e);
        }
    }

    public String decrypt(String cipherText) throws OnlyCharactersException {
        try {
            return AesCipher.getInstance().decrypt(cipherText, key, iv);
        } catch (Exception e) {
            throw new OnlyCharactersException(e.getMessage(), e);
        }
    }
}
