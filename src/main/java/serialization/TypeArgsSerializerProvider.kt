package serialization

import kotlinx.serialization.KSerializer

abstract class TypeArgsSerializerProvider {

    /**
     * Returns a serializer built from the given type argument serializers, or null if this
     * provider can't produce one.
     */
    abstract fun serializerFor(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*>?

    /**
     * Provider that never produces a serializer.
     */
    class NullSerializerProvider : TypeArgsSerializerProvider() {
        override fun serializerFor(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*>? = null

        // All NullSerializerProvider instances compare equal, since the class holds no state.
        override fun equals(other: Any?) = other is NullSerializerProvider

        override fun hashCode(): Int {
            return javaClass.hashCode()
        }
    }

    /**
     * serializerFor never returns normally; every call throws NullPointerException.
     */
    class ThrowingSerializerProvider : TypeArgsSerializerProvider() {
        override fun serializerFor(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*>? {
            throw (NullPointerException())
        }
    }
}
