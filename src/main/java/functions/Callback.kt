/*
 * Declares a zero-argument callable interface, invoked with call syntax.
 */
package functions

interface Callback<R> : Function<R> {
    operator fun invoke(): R
}
