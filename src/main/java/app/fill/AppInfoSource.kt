package app.fill

/** Where the domain of an AppInfo came from. */
enum class AppInfoSource {
  /** The web domain the app reported in its view structure. */
  APPLICATION,

  /** The app-id to URL map shipped with the app. */
  DOMAIN_MAP
}
