/*
 * Turns a stored login, card or identity into an autofill Dataset. Each builder walks the parallel
 * ids and hints arrays, where index i pairs a field's AutofillId with its hint. It then hands the
 * matching text to addField. A hint with no branch leaves its field out of the dataset. addField
 * picks the value setter by platform version.
 */
package app.autofill2

import android.os.Build
import android.service.autofill.Dataset
import android.service.autofill.Field
import android.view.View
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import document.Account
import document.CreditCard
import document.Identity

object AutofillDatasetBuilder {
    /**
     * Every field not hinted as a password gets the username, so a field with any other hint, such
     * as email, receives the username too.
     */
    fun buildLoginDataset(
        ids: Array<AutofillId>,
        hints: Array<String>,
        account: Account
    ): Dataset {
        val builder = Dataset.Builder()

        // hints must have at least as many entries as ids; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        for (i in ids.indices) {
            if (hints[i] == View.AUTOFILL_HINT_PASSWORD) {
                addField(builder, ids[i], account.password.value)
            } else {
                addField(builder, ids[i], account.username)
            }
        }

        return builder.build()
    }

    fun buildCreditCardDataset(
        ids: Array<AutofillId>,
        hints: Array<String>,
        card: CreditCard
    ): Dataset {
        val builder = Dataset.Builder()

        for (i in ids.indices) {
            // A field whose hint matches no branch gets no value in the dataset.
            when (hints[i]) {
                View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_MONTH -> {
                    addField(builder, ids[i], card.expirationDateMonth)
                }

                View.AUTOFILL_HINT_CREDIT_CARD_SECURITY_CODE -> {
                    addField(builder, ids[i], card.securityCode)
                }

                View.AUTOFILL_HINT_CREDIT_CARD_NUMBER -> {
                    addField(builder, ids[i], card.number)
                }

                View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DATE -> {
                    // Joins the month with the last two characters of the year: month "07" and
                    // year "2027" give "07/27".
                    val date = "${card.expirationDateMonth}/${
                        card.expirationDateYear.takeLast(2)
                    }"

                    addField(builder, ids[i], date)
                }

                View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_YEAR -> {
                    // takeLast(2) leaves a year shorter than two characters unchanged.
                    val year = card.expirationDateYear.takeLast(2)
                    addField(builder, ids[i], year)
                }

                "personName" -> {
                    addField(builder, ids[i], card.name)
                }
            }
        }

        return builder.build()
    }

    fun buildAddressDataset(
        ids: Array<AutofillId>,
        hints: Array<String>,
        identity: Identity
    ): Dataset {
        val builder = Dataset.Builder()

        for (i in ids.indices) {
            // Hints are compared as exact strings, so any difference in case or spelling leaves
            // the field unfilled.
            when (hints[i]) {
                "phoneNumber" -> {
                    addField(builder, ids[i], identity.phoneNumber)
                }

                View.AUTOFILL_HINT_EMAIL_ADDRESS -> {
                    addField(builder, ids[i], identity.email)
                }

                "addressRegion" -> {
                    addField(builder, ids[i], identity.region)
                }

                "personFamilyName" -> {
                    addField(builder, ids[i], identity.lastName)
                }

                "companyName" -> {
                    addField(builder, ids[i], identity.company)
                }

                "extendedAddress" -> {
                    addField(builder, ids[i], identity.street2)
                }

                "personName" -> {
                    // The full name is the first and last name joined by one space: first "X" and
                    // last "Y" give "X Y".
                    addField(
                        builder,
                        ids[i],
                        identity.firstName + " " + identity.lastName
                    )
                }

                "addressCountry" -> {
                    addField(builder, ids[i], identity.country)
                }

                View.AUTOFILL_HINT_POSTAL_ADDRESS -> {
                    // Only street fills a postal-address field; street2 goes only to fields hinted
                    // "extendedAddress".
                    addField(builder, ids[i], identity.street)
                }

                "addressLocality" -> {
                    addField(builder, ids[i], identity.city)
                }

                "personGivenName" -> {
                    addField(builder, ids[i], identity.firstName)
                }

                View.AUTOFILL_HINT_POSTAL_CODE -> {
                    addField(builder, ids[i], identity.zip)
                }
            }
        }

        return builder.build()
    }

    /**
     * Every value is wrapped as text, so even numeric fields such as the card number receive a
     * text AutofillValue.
     */
    fun addField(builder: Dataset.Builder, id: AutofillId, data: String) {
        // From Android 13 (TIRAMISU) the Field-based setter is used; older versions fall back to
        // setValue, which is deprecated on newer versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setField(
                id, Field.Builder().apply {
                    this.setValue(AutofillValue.forText(data))
                }.build()
            )
        } else {
            @Suppress("DEPRECATION")
            builder.setValue(id, AutofillValue.forText(data))
        }
    }
}
