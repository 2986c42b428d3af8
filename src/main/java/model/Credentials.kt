/*
 * A username and password pair, as the PIN store returns them.
 */
package model

data class Credentials(val username: String, val password: String)
