/*
 * Defines an exception that carries structured error fields, together with a hand-written
 * kotlinx.serialization serializer built on the library's internal generated-serializer API, which
 * is why the file opts in and suppresses invisible-member errors. The primary constructor sets all
 * seven fields, and the secondary one fills fixed native-origin values. equals and hashCode
 * compare instances by those seven fields. The companion's serializer() returns the nested
 * serializer object. In that object, serialize always writes name and message and writes the rest
 * only when they differ from their defaults; deserialize accepts elements in any order, requires
 * name and message, and restores defaults for anything absent.
 */
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.exceptions

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

public class ErrorDetails(
    public val name: String,
    override val message: String,
    public val source: String = "WEBVIEW",
    public val code: String? = null,
    public val status: Int? = null,
    public val stack: String? = null,
    public val additionalData: String? = null
) : Exception(message) {

    /**
     * Fixes name to "NativeException" and source to "NATIVE", and leaves status, stack and
     * additionalData null.
     */
    public constructor(message: String, code: String?) : this("NativeException", message, "NATIVE", code, null, null, null)




    /**
     * Combines the same seven fields that equals compares, so equal instances get equal hashes;
     * null fields contribute 0.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (stack?.hashCode() ?: 0)
        result = 31 * result + (additionalData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PasswordManagerException(name=$name, message=$message, source=$source, code=$code, status=$status, stack=$stack, additionalData=$additionalData)"
    }

    /**
     * Compares only the seven declared fields; the inherited Throwable state, such as cause and
     * stack trace, is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorDetails) return false
        if (name != other.name) return false
        if (message != other.message) return false
        if (source != other.source) return false
        if (code != other.code) return false
        if (status != other.status) return false
        if (stack != other.stack) return false
        if (additionalData != other.additionalData) return false
        return true
    }

    public companion object {
        /**
         * Returns the singleton serializer object declared below.
         */
        public fun serializer(): KSerializer<ErrorDetails> = PasswordManagerExceptionSerializer
    }

    public object PasswordManagerExceptionSerializer :
        GeneratedSerializer<ErrorDetails> {
        /**
         * Declares seven elements in constructor order; indices 0 to 6 here must match
         * childSerializers, deserialize and serialize. Elements that have constructor defaults are
         * marked optional.
         */
        override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor(
                "com.elrilio.shared.exceptions.PasswordManagerException",
                PasswordManagerExceptionSerializer,
                7
            ).also { descriptor ->
                descriptor.addElement("name", isOptional = false)
                descriptor.addElement("message", isOptional = false)
                descriptor.addElement("source", isOptional = true)
                descriptor.addElement("code", isOptional = true)
                descriptor.addElement("status", isOptional = true)
                descriptor.addElement("stack", isOptional = true)
                descriptor.addElement("additionalData", isOptional = true)
            }

        /**
         * Order must follow the descriptor indices; the four nullable fields use nullable
         * wrappers.
         */
        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(
                String.serializer(),
                String.serializer(),
                String.serializer(),
                String.serializer().nullable,
                Int.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable
            )
        }

        override fun deserialize(decoder: Decoder): ErrorDetails {
            val descriptor: SerialDescriptor = descriptor
            var bitField0 = 0
            val structReader = decoder.beginStructure(descriptor)
            // The result is ignored, so decoding always goes through the index-driven loop below.
            structReader.decodeSequentially()
            var exitFlag = false
            var name: String? = null
            var message: String? = null
            var source: String? = null
            var code: String? = null
            var status: Int? = null
            var stack: String? = null
            var additionalData: String? = null

            // Formats may deliver fields in any order or omit some, so the loop reads until
            // DECODE_DONE, and each branch sets bit i when element i arrives.
            while (!exitFlag) {
                when (val fieldIndex = structReader.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> exitFlag = true
                    0 -> {
                        name = structReader.decodeStringElement(descriptor, 0)
                        bitField0 = bitField0 or 0b001
                    }
                    1 -> {
                        message = structReader.decodeStringElement(descriptor, 1)
                        bitField0 = bitField0 or 0b010
                    }
                    2 -> {
                        source = structReader.decodeStringElement(descriptor, 2)
                        bitField0 = bitField0 or 0b100
                    }
                    3 -> {
                        // The current value is passed as the previous value for the element
                        // decoder.
                        code = structReader.decodeNullableSerializableElement(descriptor, 3, String.serializer(), code)
                        bitField0 = bitField0 or 0b1000
                    }
                    4 -> {
                        status = structReader.decodeNullableSerializableElement(descriptor, 4, Int.serializer(), status)
                        bitField0 = bitField0 or 0b10000
                    }
                    5 -> {
                        stack = structReader.decodeNullableSerializableElement(descriptor, 5, String.serializer(), stack)
                        bitField0 = bitField0 or 0b100000
                    }
                    6 -> {
                        additionalData = structReader.decodeNullableSerializableElement(descriptor, 6, String.serializer(), additionalData)
                        bitField0 = bitField0 or 0b1000000
                    }
                    else -> throw UnknownFieldException(fieldIndex)
                }
            }
            // Must run after DECODE_DONE so the decoder can finish the structure.
            structReader.endStructure(descriptor)

            // name and message have no default values and must be present
            if ((bitField0 and 0b11) != 0b11) {
                // Only bits 0 and 1 are required. Example: input with just name and source gives
                // 0b101, and masking with 0b11 yields 0b01, so message is reported as missing.
                throwMissingFieldException(bitField0, 0b11, descriptor)
            }

            // name and message cannot be null here because the mask check passed. An absent source
            // falls back to "WEBVIEW", matching the constructor default.
            return ErrorDetails(
                name = name!!,
                message = message!!,
                source = source ?: "WEBVIEW",
                code = code,
                status = status,
                stack = stack,
                additionalData = additionalData
            )
        }

        /**
         * Writes elements by descriptor index, which deserialize reads back.
         */
        override fun serialize(encoder: Encoder, value: ErrorDetails) {
            val descriptor: SerialDescriptor = descriptor
            val writer = encoder.beginStructure(descriptor)
            writer.encodeStringElement(descriptor, 0, value.name)
            writer.encodeStringElement(descriptor, 1, value.message)
            // The default source is omitted unless the format asks for defaults. A value built
            // with the native constructor has source "NATIVE", so its source is always written.
            if (writer.shouldEncodeElementDefault(descriptor, 2) || value.source != "WEBVIEW") {
                writer.encodeStringElement(descriptor, 2, value.source)
            }
            // From here on, null fields are left out unless the encoder requests defaults, and on
            // decode they then come back as null.
            if (writer.shouldEncodeElementDefault(descriptor, 3) || value.code != null) {
                writer.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.code)
            }
            if (writer.shouldEncodeElementDefault(descriptor, 4) || value.status != null) {
                writer.encodeNullableSerializableElement(descriptor, 4, Int.serializer(), value.status)
            }
            if (writer.shouldEncodeElementDefault(descriptor, 5) || value.stack != null) {
                writer.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.stack)
            }
            if (writer.shouldEncodeElementDefault(descriptor, 6) || value.additionalData != null) {
                writer.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.additionalData)
            }
            // Closes the structure opened by beginStructure.
            writer.endStructure(descriptor)
        }
    }
}
