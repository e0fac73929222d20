package cipher;

/**
 * Turns text into its coded form and back. key may be null for ciphers that take none.
 */
public interface Cipher {
    String encrypt(String key, String text) throws Exception;

    String decrypt(String key, String text) throws Exception;
}
