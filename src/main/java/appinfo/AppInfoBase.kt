package appinfo

import reporting.ErrorReporter

/** The app's options, as the screens, the bridge and the services read them. */
abstract class AppInfoBase {
    abstract val isDebugOverlayEnabled: Boolean
    abstract val isSettingsVisible: Boolean
    abstract val errorReporter: ErrorReporter
    abstract val mainActivityClass: Class<*>
    abstract val versionName: String
}
