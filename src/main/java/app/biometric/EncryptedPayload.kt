/*
 * Holds ciphertext and the GCM IV needed to decrypt it.
 */
package app.biometric

class EncryptedPayload(val ciphertext: ByteArray, val iv: ByteArray)
