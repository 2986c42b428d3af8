package app.autofill

import inclusion.InclusionList
import java.util.regex.Pattern

object FieldPatterns {
  val ignoredPackages = listOf(
    "com.google.android.apps.authenticator2",
    "com.google.android.googlequicksearchbox",
    "com.google.android.apps.nexuslauncher",
    "com.google.android.launcher",
    "com.computer.desktop.ui.launcher",
    "com.launcher.notelauncher",
    "com.anddoes.launcher",
    "com.actionlauncher.playstore",
    "ch.deletescape.lawnchair.plah",
    "com.microsoft.launcher",
    "com.teslacoilsw.launcher",
    "com.teslacoilsw.launcher.prime",
    "is.shortcut",
    "me.craftsapp.nlauncher",
    "com.ss.squarehome2",
    "com.treydev.pns",
    "com.android.systemui",
    "com.android.settings"
  )
  var ignoredLabels = listOf(
    "restaurant name",
    "odkiaľ",
    "ssid",
    "type a name or group",
    "Search or type URL"
  )

  val heuristics: InclusionList = run {

    val cvvKeywords = arrayOf(
      "cvv",
      "security code",
      "CVC",
      "3-4 digit code",
      "bezpecnostny kod",
      "overovaci kod",
      "Biztonsagi kod",
      "codigo de seguridad"
    )

    val cardNumberKeywords = arrayOf(
      "card number",
      "Credit Card",
      "cc-number",
      "cislo karty",
      "kartyaszam",
      "numero de tarjeta"
    )

    val phoneKeywords = arrayOf(
      "phone",
      "phone number",
      "mobile",
      "mobile number",
      "phone number field",
      "customer number",
      "telephone number",
      "telephone",
      "mobile phone"
    )

    val addressKeywords = arrayOf(
      "address",
      "Billing address",
      "shipping address line one",
      "Address 1*",
      "house number and street:*",
      "street address",
      "ulica",
      "address Line 1"
    )


    val usernameKeywords =
      Pattern.compile("\\b(username|login|id)\\b", Pattern.CASE_INSENSITIVE)
    val emailKeywords = Pattern.compile("\\b(?:email|E-mail)\\b", Pattern.CASE_INSENSITIVE)
    val nameKeywords = Pattern.compile(
      "^(?!.*\\b(friendly name for the card)\\b).*" +
        "\\b(name|full name|contact name|meno a priezvisko)\\b", Pattern.CASE_INSENSITIVE
    )
    val passwordKeywords =
      Pattern.compile("\\bpassword|secure password|passwort\\b", Pattern.CASE_INSENSITIVE)
    val passwordHints =
      Pattern.compile("/psw|pass|pwd/i")
    val usernameHints =
      Pattern.compile("/email|mail|user[ _-]?name|login|logon|user[ _-]?id|sign[ _-]?in|u[ _-]?name|l[ _-]?user|passport[ _-]?id|wp[ _-]?name|^user\$|uid|member[ _-]?id|usr[ _-]?id|logname/i")
    val expirationDate =
      Pattern.compile(
        "\\b(Expiration|Expiration date|Expires|Expiry date|mm/yy|MM / YY|cc-exp|platnosti|lejarati datum|Fecha de caducidad)\\b",
        Pattern.CASE_INSENSITIVE
      )
    val expirationYear =
      Pattern.compile("\\b(yy |expiration year)\\b", Pattern.CASE_INSENSITIVE)
    val expirationMonth =
      Pattern.compile("\\b(mm |expiration month)\\b", Pattern.CASE_INSENSITIVE)
    val cardNumber = buildPattern(cardNumberKeywords, cvvKeywords)
    val cvv = buildPattern(cvvKeywords, null)
    val cityKeywords =
      Pattern.compile("\\b(city|address city|locations|location|mesto)\\b", Pattern.CASE_INSENSITIVE)
    val companyKeywords =
      Pattern.compile("\\b(company)\\b", Pattern.CASE_INSENSITIVE)
    val firstNameKeywords =
      Pattern.compile("\\b(first name|given names|given name)\\b", Pattern.CASE_INSENSITIVE)
    val lastNameKeywords =
      Pattern.compile("\\b(last name|surname|family name)\\b", Pattern.CASE_INSENSITIVE)
    val phoneNumber = buildPattern(phoneKeywords, null)
    val address = buildPattern(addressKeywords, phoneKeywords)
    val addressLine2 = Pattern.compile(
      "\\b(unit|floor|suite|address Line 2|street address 2|line 2|address 2|line two)\\b",
      Pattern.CASE_INSENSITIVE
    )
    val zipCode = Pattern.compile(
      "\\b(zip|zip code|postal code|address zip code|zip code field|postal|postcode|zipcode|address zip|psc|psc)\\b", Pattern.CASE_INSENSITIVE
    )
    val countryKeywords =
      Pattern.compile("\\b(country)\\b", Pattern.CASE_INSENSITIVE)
    val regionKeywords =
      Pattern.compile("\\b(region|province|state)\\b", Pattern.CASE_INSENSITIVE)
    InclusionList(
      usernameKeywords,
      emailKeywords,
      nameKeywords,
      passwordKeywords,
      cardNumber,
      expirationMonth,
      expirationYear,
      expirationDate,
      cvv,
      firstNameKeywords,
      lastNameKeywords,
      companyKeywords,
      address,
      addressLine2,
      zipCode,
      cityKeywords,
      phoneNumber,
      countryKeywords,
      regionKeywords,
      passwordHints,
      usernameHints
    )
  }

  // Matches any of the keywords as whole words, unless one of the rejection keywords occurs first
  fun buildPattern(keywords: Array<String>, rejectionFilter: Array<String>?): Pattern {
    val regex = StringBuilder()

    if (rejectionFilter != null) {
      regex
          .append("^(?!.*\\b(")
          .append(rejectionFilter.joinToString("|"))
          .append(")\\b).*")
    }

    regex
        .append("\\b(")
        .append(keywords.joinToString("|"))
        .append(")\\b")

    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE)
  }
}
