package app.work.internal

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Returns the capabilities of the given network.
 */

public inline fun ConnectivityManager.getNetworkCapabilitiesCompat(
    network: Network?
): NetworkCapabilities? = getNetworkCapabilities(network)

/**
 * Has capability boolean.
 *
 * @param capability the capability
 * @return the boolean
 */

public inline fun NetworkCapabilities.hasCapabilityCompat(capability: Int): Boolean =
    hasCapability(capability)

/**
 * Unregisters the given network callback.
 *
 * @param networkCallback the callback
 */

public inline fun ConnectivityManager.unregisterNetworkCallbackCompat(
    networkCallback: ConnectivityManager.NetworkCallback
) = unregisterNetworkCallback(networkCallback)
