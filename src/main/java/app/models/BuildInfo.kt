/*
 * Serializable record pairing an environment string with its product URL configuration.
 */
package app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elrilio.shared.models.BuildInfo")
data class BuildInfo(
    val environment: String,
    val productUrls: UrlConfig
)
