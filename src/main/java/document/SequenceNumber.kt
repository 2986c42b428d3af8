package document

import kotlinx.serialization.json.JsonElement

/** A document's sequence number, kept as the JSON value the web app stored. */
typealias SequenceNumber = JsonElement
