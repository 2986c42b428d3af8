/*
 * Chooses at runtime between the newer and the deprecated PackageManager and PackageInfo calls,
 * depending on the device's API level.
 */
package app.main

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

fun PackageManager.getPackageInfoCompat(packageName: String): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val params = PackageManager.PackageInfoFlags.of(0)
        getPackageInfo(packageName, params)
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, 0)
    }
}

val PackageInfo.longVersionCodeCompat: Long
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        longVersionCode
    } else {
        // Before P only the 32-bit versionCode exists, so it is widened to Long.
        @Suppress("DEPRECATION")
        versionCode.toLong()
    }
