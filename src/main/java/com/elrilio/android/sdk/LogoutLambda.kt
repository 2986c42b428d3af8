package com.elrilio.android.sdk

/** After the web app's logout: the PIN screen forgets the PIN typed and the failed attempts. */
class LogoutLambda(private val component: PasswordManagerComponentWithPin) : () -> Unit {
    override fun invoke() {
        component.viewBinding.pinScreen.resetPin()
    }
}
