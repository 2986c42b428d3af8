package com.elrilio.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Issue 9, QR scan: the web app's `sendAppState` request opens the scanner and its promise
 * resolves with the scanned text, or with null when the user backs out. CameraX and ML Kit's
 * natives do not run in Robolectric, so the scanner's analyzer is played by handing its result
 * handler the barcodes ML Kit would report.
 */
@RunWith(RobolectricTestRunner::class)
class QrScanTest {
    @Before
    fun keyStore() = stubs.registerAndroidKeyStore()

    /** What ML Kit reports for a QR code holding [rawValue]. */
    private fun barcode(rawValue: String) = Barcode(object : BarcodeSource {
        override fun getFormat() = Barcode.FORMAT_QR_CODE
        override fun getValueType() = Barcode.TYPE_TEXT
        override fun getBoundingBox(): Rect? = null
        override fun getCalendarEvent(): Barcode.CalendarEvent? = null
        override fun getContactInfo(): Barcode.ContactInfo? = null
        override fun getDriverLicense(): Barcode.DriverLicense? = null
        override fun getEmail(): Barcode.Email? = null
        override fun getGeoPoint(): Barcode.GeoPoint? = null
        override fun getPhone(): Barcode.Phone? = null
        override fun getSms(): Barcode.Sms? = null
        override fun getUrl(): Barcode.UrlBookmark? = null
        override fun getWifi(): Barcode.WiFi? = null
        override fun getDisplayValue() = rawValue
        override fun getRawValue() = rawValue
        override fun getRawBytes() = rawValue.toByteArray()
        override fun getCornerPoints(): Array<Point>? = null
    })

    /** The web app asks for a scan; returns the scanner MainActivity started, opened. */
    private fun WebAppSide.asksForAScan(): Pair<Intent, QrCodeScannerActivity> {
        sends("sendAppState", promiseId = "scan-1")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(QrCodeScannerActivity::class.java.name, request.intent.component!!.className)
        val scanner = Robolectric.buildActivity(QrCodeScannerActivity::class.java, request.intent).setup().get()
        // No camera permission yet: the scanner asks for it before starting the preview.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(scanner).lastRequestedPermission.requestedPermissions.toList())
        return request.intent to scanner
    }

    private fun WebAppSide.receivesResultOf(request: Intent, scanner: Activity) {
        val shadow = shadowOf(scanner)
        shadowOf(activity).receiveResult(request, shadow.resultCode, shadow.resultIntent)
        idle()
    }

    @Test
    fun scannedCodeResolvesTheWebAppsRequest() {
        val app = WebAppSide.start()
        val (request, scanner) = app.asksForAScan()
        val scanned = "otpauth://totp/Example:alice?secret=JBSWY3DPEHPK3PXP"

        scanner.resultHandler(listOf(barcode(scanned), barcode("second code")))

        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        app.receivesResultOf(request, scanner)
        assertEquals("window.SPBridge.resolvePromiseById(\"scan-1\", ${JSONObject.quote(scanned)})", app.lastScript)
    }

    @Test
    fun backingOutOfTheScannerResolvesTheRequestWithNull() {
        val app = WebAppSide.start()
        val (request, scanner) = app.asksForAScan()

        scanner.onBackPressed()

        assertTrue(scanner.isFinishing)
        app.receivesResultOf(request, scanner)
        assertEquals("window.SPBridge.resolvePromiseById(\"scan-1\", null)", app.lastScript)
    }
}
