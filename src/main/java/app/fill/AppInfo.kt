package app.fill

/** The app a fill request comes from, and the domain its fields belong to, if one was found. */
data class AppInfo(
  val packageName: String,
  val domain: String?,
  val source: AppInfoSource?
)
