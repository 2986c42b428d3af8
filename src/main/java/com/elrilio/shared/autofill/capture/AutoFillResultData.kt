/*
 * Serializable record holding one optional string per form-field kind (login, card, name, address,
 * phone) plus a domain and an app id; every property defaults to null, so any subset can be set.
 */
package com.elrilio.shared.autofill.capture

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, properties that have defaults are optional when decoding, so input
 * missing any key still parses, and null defaults are left out of the output unless encodeDefaults
 * is enabled.
 */
@Serializable
data class AutoFillResultData(
    val usernameId: String? = null,
    val passwordId: String? = null,
    val emailId: String? = null,
    val nameId: String? = null,
    val creditCardNumberId: String? = null,
    val creditCardExpirationMonthId: String? = null,
    val creditCardExpirationYearId: String? = null,
    val creditCardExpirationDateId: String? = null,
    val creditCardSecurityCodeId: String? = null,
    val firstNameId: String? = null,
    val lastNameId: String? = null,
    val companyNameId: String? = null,
    val streetAddressId: String? = null,
    val streetAddressExtendedId: String? = null,
    val zipCodeId: String? = null,
    val cityId: String? = null,
    val phoneId: String? = null,
    val countryId: String? = null,
    val regionId: String? = null,
    val domain: String? = null,
    val appId: String? = null
)
