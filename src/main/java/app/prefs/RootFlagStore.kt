/*
 * Reads and writes an optional debug flag in the default shared preferences, where an absent entry
 * stands for null.
 */
@file:JvmName("RootFlagStore")

package app.prefs

import android.content.Context
import androidx.preference.PreferenceManager

fun getDeviceRooted(context: Context): Boolean? {
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    // The contains check separates an unset flag, returned as null, from a stored false.
    if (preferences.contains("DEBUG_isDeviceRooted")) {
        return preferences.getBoolean("DEBUG_isDeviceRooted", false)
    }
    return null
}

fun setDeviceRooted(context: Context, isDeviceRooted: Boolean?) {
    val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
    if (isDeviceRooted == null) {
        editor.remove("DEBUG_isDeviceRooted")
        editor.commit()
    } else {
        editor.putBoolean("DEBUG_isDeviceRooted", isDeviceRooted)
        editor.commit()
    }
}
