package inclusion

import java.util.regex.Pattern

/**
 * The patterns that name a field, one per autofill hint (hintPatternsOf gives their order), plus the
 * id hints for password and username fields.
 */
data class InclusionList(
  val username: Pattern,
  val emailAddress: Pattern,
  val personName: Pattern,
  val password: Pattern,
  val creditCardNumber: Pattern,
  val creditCardExpirationMonth: Pattern,
  val creditCardExpirationYear: Pattern,
  val creditCardExpirationDate: Pattern,
  val creditCardSecurityCode: Pattern,
  val personGivenName: Pattern,
  val personFamilyName: Pattern,
  val companyName: Pattern,
  val postalAddress: Pattern,
  val extendedAddress: Pattern,
  val postalCode: Pattern,
  val addressLocality: Pattern,
  val phoneNumber: Pattern,
  val addressCountry: Pattern,
  val addressRegion: Pattern,
  val passwordHints: Pattern,
  val usernameHints: Pattern
)
