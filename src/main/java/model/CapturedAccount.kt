package model

/** An account the autofill save flow hands to the web app. */
data class CapturedAccount(val username: String, val password: String, val url: String)
