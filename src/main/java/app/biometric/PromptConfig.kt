/*
 * Carries the title and negative-button text for a biometric prompt.
 */
package app.biometric

class PromptConfig(val title: String, val negativeText: String) {
    val usesDeviceCredential = false
}
