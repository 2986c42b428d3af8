package components

import defaults.DefaultErrorReporter
import reporting.ErrorReporter

/** What the UI SDK's services share without an activity: the error reporter. */
object UiSdkComponents {
    val errorReporter: ErrorReporter = DefaultErrorReporter
}
