package notifications

/** A local notification the web app asks for: shown at [at] (ms since the epoch), opening [redirectUrl]. */
data class NotificationItem(val title: String, val content: String, val at: Long, val redirectUrl: String?) {
    /** The id the web app removes it by: the seconds of [at]. */
    val id: Int get() = (at / 1000).toInt()
}
