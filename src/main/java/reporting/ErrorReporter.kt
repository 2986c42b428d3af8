/*
 * Where errors go: either a plain message or a throwable with its stack.
 */
package reporting

interface ErrorReporter {
    fun captureMessage(message: String)
    fun report(e: Throwable)
}
