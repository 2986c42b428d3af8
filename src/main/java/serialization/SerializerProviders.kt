/*
 * Holds one shared SerializerRegistry, exposed to Java as a static field.
 */
package serialization

@JvmField
val defaultRegistry = SerializerRegistry()
