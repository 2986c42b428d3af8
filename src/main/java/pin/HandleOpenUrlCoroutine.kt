package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import kotlinx.coroutines.delay

private suspend fun PasswordManagerComponentWithPin.handleOpenUrlFromNotification() {
    val url = urlFromIntent ?: return
    if (!viewBinding.component.isUnlocked()) return
    if (capturedAccount == null) {
        urlFromIntent = null
        viewBinding.component.navigateTo(url)
        return
    }
    viewBinding.component.webView.evaluateJavascript(
        "var style = document.createElement('style');" +
        " style.innerHTML = '.navigation-top-navbar-wrapper{ display: none; }" +
        " .navigation-content{ height: 100% !important; }';" +
        " style.id = 'android-navigation-disabler';" +
        "if(!document.getElementById('android-navigation-disabler'))" +
        "{document.head.appendChild(style);}" +
        "else{document.head.removeChild(document.getElementById(\"android-navigation-disabler\"));" +
        "document.head.appendChild(style);}",
        null,
    )
    // Keep navigating to the URL until the account details screen is open
    while (!viewBinding.component.getCurrentScreen().contains("/account-details")) {
        delay(500L)
        if (!viewBinding.component.getCurrentScreen().contains("/account-details")) {
            viewBinding.component.navigateTo(url)
        }
    }
}
