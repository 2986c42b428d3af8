package app.work.internal

import android.net.ConnectivityManager
import android.net.Network

/**
 * Returns the currently active network.
 *
 * @return the network, or null if none is active
 */

public inline fun ConnectivityManager.getActiveNetworkCompat(): Network? = activeNetwork
