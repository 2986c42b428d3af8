package app.work.internal

import android.app.Application

object ProcessNameHolder {
    /** Returns the current process's name. */
    public fun processName(): String {
        // Application.getProcessName is a static method available from API 28.
        return Application.getProcessName()
    }
}
