/*
 * Declares a one-parameter callable interface, invoked with call syntax.
 */
package functions

interface Function1<P1, R> : Function<R> {
    operator fun invoke(p1: P1): R
}
