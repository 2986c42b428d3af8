/*
 * Supplies app-wide settings to AppInfoBase. The version name is read once at construction, while
 * the debug overlay flag is read again from default shared preferences on every access.
 */
package app.main

import android.content.Context
import androidx.preference.PreferenceManager
import appinfo.AppInfoBase
import com.elrilio.android.MainActivity
import defaults.DefaultErrorReporter
import reporting.ErrorReporter

class AppInfoProvider(val context: Context) :
    AppInfoBase() {
    
    /**
     * The !! throws during construction if the package reports no version name.
     */
    private val version: String =
        context.packageManager.getPackageInfoCompat(context.packageName).versionName!!
    
    override val isDebugOverlayEnabled: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shouldDisplayDebugOverlay", false)
    
    override val isSettingsVisible: Boolean
        get() = true
    
    override val errorReporter: ErrorReporter
        get() = DefaultErrorReporter
    
    override val mainActivityClass: Class<*>
        get() = MainActivity::class.java
    
    override val versionName: String
        get() = version
    
}
