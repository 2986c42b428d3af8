package app.json

import kotlinx.serialization.json.Json

/**
 * The one kotlinx Json the bridge and the autofill code decode with; keys the models do not
 * declare are skipped.
 */
object JsonConfig {
    val json = Json { ignoreUnknownKeys = true }
}
