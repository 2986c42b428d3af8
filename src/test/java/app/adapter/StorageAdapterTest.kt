/*
 * Drives StorageAdapter's bridge commands through WebApp. One test walks a key-value store through
 * init, set, get, delete, per-collection clear and clear-all, and checks the rejection for a
 * missing field. The other stores the autofill preview cache by command and reads it back through
 * AutofillCache.
 */
package app.adapter

import app.autofill.AutofillCache
import app.models.AccountPreview
import app.models.CreditCardPreview
import app.models.IdentityPreview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageAdapterTest {
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    @Test
    fun storedValuesReadBackUntilDeletedOrCleared() {
        val web = WebApp()
        web.resolve("storageInit", """{"dbName":"vault"}""")
        // The database file is named from dbName with the SPSDKDB_ prefix.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("SPSDKDB_vault").exists())
        web.resolve("storageSet", """{"collectionName":"items","key":"a","value":"{\"name\":\"A\"}"}""")
        web.resolve("storageSet", """{"collectionName":"items","key":"b","value":"B"}""")
        web.resolve("storageSet", """{"collectionName":"meta","key":"m","value":"M"}""")
        assertEquals("{\"name\":\"A\"}", web.resolve("storageGet", """{"collectionName":"items","key":"a"}"""))
        // storageGetAll resolves with a JSON array of the stored value strings, here a before b;
        // the value of a stays an escaped string, not a nested object.
        assertEquals("""["{\"name\":\"A\"}","B"]""", web.resolve("storageGetAll", """{"collectionName":"items"}"""))

        web.resolve("storageDelete", """{"collectionName":"items","key":"a"}""")
        // A deleted or missing key resolves with an empty string, unlike localStorageGet's null.
        assertEquals("", web.resolve("storageGet", """{"collectionName":"items","key":"a"}"""))
        web.resolve("storageClear", """{"collectionName":"items"}""")
        assertEquals("[]", web.resolve("storageGetAll", """{"collectionName":"items"}"""))
        // storageClear empties only the named collection; meta keeps its value.
        assertEquals("[\"M\"]", web.resolve("storageGetAll", """{"collectionName":"meta"}"""))
        web.resolve("storageClearAll", "{}")
        // storageClearAll takes an empty object and empties every collection.
        assertEquals("[]", web.resolve("storageGetAll", """{"collectionName":"meta"}"""))

        // The rejection text is the command, the adapter's error name and the parse message for
        // the absent "value" key.
        assertEquals(
            "storageSet StorageAdapterError: No value for value",
            web.reject("storageSet", """{"collectionName":"items","key":"c"}"""),
        )
    }

    @Test
    fun previewCacheIsWhatTheAutofillCacheReads() {
        val web = WebApp()
        // Keys the preview models do not declare (as the web app sends them) are skipped.
        web.resolve(
            "storeAutoFillPreviewCache",
            """{"accountPreview":[{"id":"a1","title":"Mail","username":"ann","url":"https://mail.example.com","isShared":false,"favorite":true}],""" +
                """"creditCardPreview":[{"id":"c1","title":"Visa","name":"Ann Smith","preview":"•••• 4242","type":"visa"}],""" +
                """"identitiesPreview":[{"id":"i1","title":"Home","address":"1 Main St"}]}""",
        )
        val cache = AutofillCache(RuntimeEnvironment.getApplication())
        // favorite is dropped, and the preview compares equal with only its five declared fields.
        assertEquals(listOf(AccountPreview("a1", "Mail", "ann", "https://mail.example.com", false)), cache.getLogins())
        assertEquals(listOf(CreditCardPreview("c1", "Visa", "Ann Smith", "•••• 4242", "visa")), cache.getPaymentCards())
        assertEquals(listOf(IdentityPreview("i1", "Home", "1 Main St")), cache.getIdentities())

        // A new cache replaces the old one.
        web.resolve("storeAutoFillPreviewCache", """{"accountPreview":[],"creditCardPreview":[],"identitiesPreview":[]}""")
        assertEquals(emptyList<AccountPreview>(), cache.getLogins())
    }
}
