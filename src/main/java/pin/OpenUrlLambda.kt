/*
 * Wraps the component's browser opening as a (String) -> Unit so it can be passed wherever a
 * function value is expected.
 */
package pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin

// Forwards to outer.openUrlInBrowser(url).
internal class OpenUrlLambda(
    private val outer: PasswordManagerComponentWithPin,
) : Function1<String, Unit> {

    override fun invoke(url: String) {
        outer.openUrlInBrowser(url)
    }
}
