package webbridge

import android.webkit.ValueCallback

/** The web app handles the back key itself; its answer is not needed. */
object BackButtonCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {}
}
