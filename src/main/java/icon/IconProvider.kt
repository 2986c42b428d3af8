package icon

import android.graphics.Bitmap

/** Gives the icon of a domain; the autofill engine shows it beside the domain's accounts. */
interface IconProvider {
    suspend fun getIconByDomain(domain: String): Bitmap
}
