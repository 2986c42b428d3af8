package app.work.internal

import android.net.ConnectivityManager

/**
 * Register default network callback void.
 */

public inline fun ConnectivityManager.registerDefaultNetworkCallbackCompat(
    networkCallback: ConnectivityManager.NetworkCallback
) = registerDefaultNetworkCallback(networkCallback)
