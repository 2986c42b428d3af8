/*
 * Copies a sequence into a List sized by its count: the shared EmptyList for none,
 * Exceptions.listOf for one, and an ArrayList otherwise.
 */
package app.sequences

import app.indexing.EmptyList
import utils.Exceptions

/** Returns this sequence as a [List]. */
fun <T> Sequence<T>.toList(): List<T> {
    return this.iterator().let { if (it.hasNext()) {
        val element = it.next()
        if (it.hasNext()) {
            arrayListOf(element).apply {
                while (it.hasNext()) {
                    add(it.next())
                }
            }
        } else {
            Exceptions.listOf(element)
        }
    } else {
        EmptyList
    } }
}
