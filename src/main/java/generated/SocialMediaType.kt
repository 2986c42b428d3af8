package generated

/** An account's social media type, kept as the name the web app stored. */
typealias SocialMediaType = String
