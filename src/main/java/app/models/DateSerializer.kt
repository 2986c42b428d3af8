/*
 * Converts java.util.Date to and from one long of epoch milliseconds, so dates are stored as plain
 * numbers.
 */
package app.models

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Date")

    override fun serialize(
        encoder: Encoder,
        value: Date
    ) {
        encoder.encodeLong(value.time)
    }

    override fun deserialize(decoder: Decoder): Date {
        // For example, a Date one second after the epoch encodes as 1000 and decodes back to an
        // equal Date.
        return Date(decoder.decodeLong())
    }
}
