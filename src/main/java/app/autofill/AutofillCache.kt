/*
 * Reads cached autofill previews back out of a key-value database. Each getter pulls every stored
 * string from one named table and decodes it as JSON into the matching preview type, and clear
 * empties the database's tables.
 */
package app.autofill

import android.content.Context
import app.cache.KeyValueDatabase
import app.models.AccountPreview
import app.models.CreditCardPreview
import app.models.IdentityPreview
import kotlinx.serialization.json.Json

class AutofillCache(context: Context) {
  internal var storage = KeyValueDatabase(context, "auto-fill-storage")

  fun getLogins(): List<AccountPreview> {
    // Decoding throws if an entry is not valid JSON for the type, so one bad entry fails the whole
    // list.
    return storage
      .getAllValues("auto-fill-cache-account")
      .map {
        Json
          .decodeFromString(AccountPreview.serializer(), it)
      }
  }

  fun getPaymentCards(): List<CreditCardPreview> {
    return storage
      .getAllValues("auto-fill-cache-credit-card")
      .map {
        Json
          .decodeFromString(CreditCardPreview.serializer(), it)
      }
  }

  fun getIdentities(): List<IdentityPreview> {
    return storage
      .getAllValues("auto-fill-cache-identities")
      .map {
        Json
          .decodeFromString(IdentityPreview.serializer(), it)
      }
  }

  fun clear() {
    storage.clearTables()
  }
}
