package security

/** The unwrapped key text with the wrapped bytes it came from, as SecureCredentialStore.loadKey returns them. */
class SecretMaterial(val key: CharArray, val encrypted: ByteArray)
