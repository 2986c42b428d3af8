/*
 * A single-method functional interface that receives one value.
 */
package app.util

fun interface Callback<O> {
    fun accept(o: O)
}
