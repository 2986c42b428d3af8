/*
 * Turns a field's text into an autofill hint name. hintPatternsOf builds an ordered list of (hint,
 * Pattern) pairs from an InclusionList. matchHint strips accents from the text and returns the
 * first hint whose pattern finds a match. isCreditCardField and isContactField then sort a hint
 * pair into groups by its name alone.
 */
package autofill

import inclusion.InclusionList
import java.text.Normalizer
import java.util.regex.Pattern

fun matchHint(
  text: String,
  hintMatchers: List<Pair<String, Pattern>>
): String? {
  // NFD splits an accented letter into its base letter plus a combining mark, e.g. "é" becomes "e"
  // followed by U+0301.
  val decomposed = Normalizer.normalize(text, Normalizer.Form.NFD)
  // Dropping the combining marks lets accent-free patterns match accented text; this Pattern is
  // recompiled on every call.
  val deaccentedText = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(decomposed).replaceAll("")

  for (hintPattern in hintMatchers) {
    // find() matches anywhere inside the text, not only the whole string.
    if (hintPattern.second.matcher(deaccentedText).find()) {
      // The first matching pair wins, so list order decides ties.
      return hintPattern.first
    }
  }
  // Null when nothing matches, including for an empty list.
  return null
}

fun hintPatternsOf(inclusionList: InclusionList): List<Pair<String, Pattern>> {
  // The order here is the match priority in matchHint: an earlier entry wins whenever two patterns
  // match the same text.
  return listOf(
    Pair("username", inclusionList.username),
    Pair("emailAddress", inclusionList.emailAddress),
    Pair("personGivenName", inclusionList.personGivenName),
    Pair("personFamilyName", inclusionList.personFamilyName),
    Pair("companyName", inclusionList.companyName),
    Pair("personName", inclusionList.personName),
    Pair("password", inclusionList.password),
    Pair("creditCardNumber", inclusionList.creditCardNumber),
    Pair("creditCardSecurityCode", inclusionList.creditCardSecurityCode),
    Pair("creditCardExpirationMonth", inclusionList.creditCardExpirationMonth),
    Pair("creditCardExpirationYear", inclusionList.creditCardExpirationYear),
    Pair("creditCardExpirationDate", inclusionList.creditCardExpirationDate),
    Pair("extendedAddress", inclusionList.extendedAddress),
    Pair("postalAddress", inclusionList.postalAddress),
    Pair("addressCountry", inclusionList.addressCountry),
    Pair("addressRegion", inclusionList.addressRegion),
    Pair("streetAddress", inclusionList.postalAddress),
    Pair("postalCode", inclusionList.postalCode),
    Pair("addressLocality", inclusionList.addressLocality),
    Pair("phoneNumber", inclusionList.phoneNumber)
  )
}

/**
 * Only the pair's name is read; personName also counts as a contact field.
 */
fun isCreditCardField(fieldPair: Pair<String, *>): Boolean =
  when (fieldPair.first) {
    "creditCardExpirationDate",
    "creditCardNumber",
    "creditCardSecurityCode",
    "personName",
    "creditCardExpirationMonth",
    "creditCardExpirationYear",
    -> true
    else -> false
  }

/**
 * Membership is by exact, case-sensitive equality on the hint name.
 */
fun isContactField(fieldPair: Pair<String, *>): Boolean =
  when (fieldPair.first) {
    "phoneNumber",
    "addressLocality",
    "addressCountry",
    "addressRegion",
    "postalCode",
    "postalAddress",
    "companyName",
    "extendedAddress",
    "emailAddress",
    "personFamilyName",
    "personGivenName",
    "personName",
    "extendedPostalCode",
    -> true
    else -> false
  }
