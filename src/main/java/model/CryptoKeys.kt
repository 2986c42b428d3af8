/*
 * Carries only a salt, kept as a string.
 */
package model

data class CryptoKeys(val salt: String)
