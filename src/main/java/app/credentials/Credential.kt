package app.credentials

/** A vault key: the namespace key's id and the unwrapped key. */
data class Credential(val id: String, val value: String)
