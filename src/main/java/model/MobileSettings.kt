package model

/** The device and app settings the web app shows. */
data class MobileSettings(
    val biometryState: String,
    val fingerprintEnabled: Boolean,
    val isAutofillEnabled: Boolean,
    val isAutofillSupported: Boolean,
    val autoCapturing: Boolean,
    val legacyPopup: Boolean,
    val easyUnlock: Boolean,
    val isPasscodeSet: Boolean,
    val autofillMonitoring: Boolean,
    val isDiagnosticsEnabled: Boolean,
    val isScreenshotEnabled: Boolean,
)
