/*
 * Opens a URL taken from an intent in the unlocked password manager web view. With no URL or a
 * locked view it does nothing and keeps urlFromIntent. Without a capturedAccount it navigates once
 * and clears the URL. Otherwise it leaves the URL set, injects a style that hides the top navbar,
 * and retries navigation.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import kotlinx.coroutines.delay

internal suspend fun PasswordManagerComponentWithPin.handleOpenUrl() {
    val url = urlFromIntent ?: return
    if (!viewBinding.passwordManager.isUnlocked()) return
    if (capturedAccount == null) {
        urlFromIntent = null
        viewBinding.passwordManager.navigateTo(url)
        return
    }
    // The style element is found by id and replaced if present, so repeated calls never stack
    // duplicates.
    viewBinding.passwordManager.webView.evaluateJavascript(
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
    // Keep navigating to the URL until the account details screen is open, for at most ten tries
    var tries = 0
    // tries++ compares before incrementing, so there are at most ten 500 ms waits, about five
    // seconds in all.
    while (tries++ < 10 && !viewBinding.passwordManager.getCurrentScreen().contains("/account-details")) {
        delay(500L)
        if (!viewBinding.passwordManager.getCurrentScreen().contains("/account-details")) {
            viewBinding.passwordManager.navigateTo(url)
        }
    }
}
