/*
 * Holds key-value extras in insertion order and offers one shared empty instance.
 */
package app.extras

import java.util.LinkedHashMap

abstract class Extras {

    val entries = LinkedHashMap<String, Any?>()

    class EmptyExtras : Extras() {
        companion object {
            @JvmField
            val EMPTY = EmptyExtras()
        }
    }
}
