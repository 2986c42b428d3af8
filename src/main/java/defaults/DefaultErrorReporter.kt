package defaults

import android.util.Log
import io.sentry.Sentry
import reporting.ErrorReporter

/** Sends errors to Sentry when it is set up, else to the log. */
object DefaultErrorReporter : ErrorReporter {
    override fun captureMessage(message: String) {
        if (Sentry.isEnabled()) Sentry.captureMessage(message) else Log.w("ErrorReporter", message)
    }

    override fun report(e: Throwable) {
        if (Sentry.isEnabled()) Sentry.captureException(e) else Log.e("ErrorReporter", e.message, e)
    }
}
