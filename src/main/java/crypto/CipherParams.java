package crypto;

/**
 * The fields of an SJCL cipher envelope that decryption needs.
 */
public interface CipherParams {
    byte[] getIv();

    byte[] getSalt();

    byte[] getCiphertext();

    int getIterations();

    int getKeySize();
}
