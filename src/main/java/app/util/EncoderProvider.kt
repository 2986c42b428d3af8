/*
 * An interface whose single method returns a PreferencesProvider.
 */
package app.util

import app.preferences.PreferencesProvider

interface EncoderProvider {
    fun getEncoder(): PreferencesProvider
}
