// Stub: a replacement of the org.libsodium.jni.SodiumJNI members this app calls
// (libsodium-jni 2.0.2, whose native "sodiumjni" library does not exist on the JVM host).
// It hands each call to libsodium through lazysodium-java (com.goterl:lazysodium-java, which
// bundles libsodium for JVM x86-64 and arm64). Signatures as in libsodium-jni.
package org.libsodium.jni;

import com.goterl.lazysodium.SodiumJava;
import com.goterl.lazysodium.interfaces.Box;
import com.goterl.lazysodium.interfaces.GenericHash;
import com.goterl.lazysodium.interfaces.PwHash;
import com.sun.jna.NativeLong;

public class SodiumJNI {
    private static final SodiumJava SODIUM = new SodiumJava();

    static {
        // libsodium is set up here as the class loads, and the result of sodium_init is dropped;
        // in libsodium-jni this class has no initializer, and its callers run sodium_init
        // themselves.
        SODIUM.sodium_init();
    }

    public static final void randombytes_buf(byte[] buf, int size) {
        SODIUM.randombytes_buf(buf, size);
    }

    public static final int crypto_box_seedbytes() {
        return Box.SEEDBYTES;
    }

    public static final int crypto_box_publickeybytes() {
        return Box.PUBLICKEYBYTES;
    }

    public static final int crypto_box_secretkeybytes() {
        return Box.SECRETKEYBYTES;
    }

    public static final int crypto_box_sealbytes() {
        return Box.SEALBYTES;
    }

    public static final int crypto_box_keypair(byte[] publicKey, byte[] secretKey) {
        return SODIUM.crypto_box_keypair(publicKey, secretKey);
    }

    public static final int crypto_box_seed_keypair(byte[] publicKey, byte[] secretKey, byte[] seed) {
        return SODIUM.crypto_box_seed_keypair(publicKey, secretKey, seed);
    }

    public static final int crypto_box_seal(byte[] cipher, byte[] message, int messageLen, byte[] publicKey) {
        return SODIUM.crypto_box_seal(cipher, message, messageLen, publicKey);
    }

    public static final int crypto_box_seal_open(byte[] message, byte[] cipher, int cipherLen, byte[] publicKey, byte[] secretKey) {
        return SODIUM.crypto_box_seal_open(message, cipher, cipherLen, publicKey, secretKey);
    }

    public static final int crypto_generichash_bytes_min() {
        return GenericHash.BYTES_MIN;
    }

    public static final int crypto_generichash_bytes_max() {
        return GenericHash.BYTES_MAX;
    }

    public static final int crypto_generichash_keybytes_max() {
        return GenericHash.KEYBYTES_MAX;
    }

    public static final int crypto_generichash(byte[] out, int outLen, byte[] in, int inLen, byte[] key, int keyLen) {
        return SODIUM.crypto_generichash(out, outLen, in, inLen, key, keyLen);
    }

    public static final int crypto_pwhash_saltbytes() {
        return PwHash.SALTBYTES;
    }

    public static final int crypto_pwhash_strbytes() {
        return PwHash.STR_BYTES;
    }

    public static final int crypto_pwhash_opslimit_min() {
        return (int) PwHash.OPSLIMIT_MIN;
    }

    public static final int crypto_pwhash_memlimit_min() {
        return PwHash.MEMLIMIT_MIN.intValue();
    }

    public static final int crypto_pwhash_opslimit_interactive() {
        return (int) PwHash.OPSLIMIT_INTERACTIVE;
    }

    public static final int crypto_pwhash_memlimit_interactive() {
        return PwHash.MEMLIMIT_INTERACTIVE.intValue();
    }

    public static final int crypto_pwhash_opslimit_moderate() {
        return (int) PwHash.OPSLIMIT_MODERATE;
    }

    public static final int crypto_pwhash(byte[] out, int outLen, byte[] password, int passwordLen, byte[] salt, int opsLimit, int memLimit, int alg) {
        return SODIUM.crypto_pwhash(out, outLen, password, passwordLen, salt, opsLimit, new NativeLong(memLimit), alg);
    }

    public static final int crypto_pwhash_str(byte[] out, byte[] password, int passwordLen, int opsLimit, int memLimit) {
        return SODIUM.crypto_pwhash_str(out, password, passwordLen, opsLimit, new NativeLong(memLimit));
    }
}
