/*
 * Stores a language tag in the default shared preferences and applies it to contexts. When no tag
 * is stored, currentLocale and resolveLanguage fall back to the first system locale.
 */
package helpers

import android.content.Context
import android.content.res.Configuration
import androidx.core.os.ConfigurationCompat
import androidx.preference.PreferenceManager
import java.util.Locale

/** The language the user chose in the web app, kept in the default preferences. */
object LocaleHelper {
    private const val KEY = "app_language"

    /**
     * Returns an empty string when no language has been saved, so the !! cannot fail.
     */
    @JvmStatic
    fun getLanguage(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, "")!!

    fun setLocale(context: Context, tag: String) {
        // commit writes synchronously, so the tag is stored before the call returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, tag).commit()
    }

    fun wrapContext(context: Context, tag: String): Context {
        val locale = Locale.forLanguageTag(tag)
        // This changes the process-wide default Locale as well as the returned context.
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    fun currentLocale(context: Context): String =
        getLanguage(context).ifEmpty { ConfigurationCompat.getLocales(context.resources.configuration)[0]!!.toLanguageTag() }

    /**
     * Keeps the part before the first hyphen: "pt-BR" gives "pt", and a plain "de" stays "de".
     */
    @JvmStatic
    fun resolveLanguage(context: Context): String? = currentLocale(context).substringBefore('-')
}
