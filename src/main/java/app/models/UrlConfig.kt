/*
 * Serializable holder for one EnvironmentUrls entry, read from a default key.
 */
package app.models

import kotlinx.serialization.Serializable

@Serializable
data class UrlConfig(
	val default: EnvironmentUrls
)
