package app.adapter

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
        storage.previewCache.clear();
        JsonConfig.json.decodeFromString(DocumentPreviews.serializer(), json).apply {
            accountPreview.forEach {
                storage.previewCache.database.store(
                    collection = "auto-fill-cache-account",
                    id = it.id,
                    json = Json.encodeToString(AccountPreview.serializer(), it)
                )
            }
            creditCardPreview.forEach {
                storage.previewCache.database.store(
                    collection = "auto-fill-cache-credit-card",
                    id = it.id,
                    json = Json.encodeToString(CreditCardPreview.serializer(), it)
                )
            }
            identitiesPreview.forEach {
                storage.previewCache.database.store(
                    collection = "auto-fill-cache-identities",
                    id = it.identityId,
                    json = Json.encodeToString(IdentityPreview.serializer(), it)
                )
            }
        }
    }
}
