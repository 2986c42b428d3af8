/*
 * Replaces the autofill preview cache with the contents of a JSON document. The cache is cleared,
 * the document is decoded into account, credit card and identity previews, and each preview is
 * re-encoded as JSON and stored under its id in a table for its kind.
 */
package app.adapter

import app.json.JsonConfig
import app.models.AccountPreview
import app.models.CreditCardPreview
import app.models.DocumentPreviews
import app.models.IdentityPreview
import kotlinx.serialization.json.Json

internal class CacheAutoFillAccountsJob(
    private val storage: StorageAdapter,
    private val json: String,
) {
    suspend operator fun invoke() {
        // Clearing must come before the writes, so that previews missing from the new document do
        // not linger from an earlier run.
        storage.previewCache.clear();
        JsonConfig.json.decodeFromString(DocumentPreviews.serializer(), json).apply {
            accountPreview.forEach {
                storage.previewCache.storage.putValue(
                    table = "auto-fill-cache-account",
                    key = it.id,
                    value = Json.encodeToString(AccountPreview.serializer(), it)
                )
            }
            creditCardPreview.forEach {
                storage.previewCache.storage.putValue(
                    table = "auto-fill-cache-credit-card",
                    key = it.id,
                    value = Json.encodeToString(CreditCardPreview.serializer(), it)
                )
            }
            identitiesPreview.forEach {
                storage.previewCache.storage.putValue(
                    table = "auto-fill-cache-identities",
                    key = it.id,
                    value = Json.encodeToString(IdentityPreview.serializer(), it)
                )
            }
        }
    }
}
