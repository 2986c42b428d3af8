package config

import android.content.Context
import app.models.BuildInfo
import kotlinx.serialization.json.Json

/** Reads the build's environment and product URLs from the assets. */
object BuildInfoProvider {
    fun get(context: Context): BuildInfo =
        context.assets.open("json/build-info.json").bufferedReader().use {
            Json.decodeFromString(BuildInfo.serializer(), it.readText())
        }
}
