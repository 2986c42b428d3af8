/*
 * Turns the scanner's barcode list into the scanner activity's result: the first barcode's raw
 * value becomes the result Intent's data URI, and the activity finishes.
 */
package app.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.elrilio.android.QrCodeScannerActivity
import com.google.mlkit.vision.barcode.common.Barcode

/**
 * Handles the result from QR scanning.
 */
class QrScanResultHandler(val scannerActivity: QrCodeScannerActivity) :
    Function1<Any, Unit> {
    override fun invoke(scanResults: Any) {
        val results = scanResults as List<Barcode>
        val first = results.firstOrNull()
        val uri = first?.rawValue
        // With no barcode or no raw value, nothing happens and the scanner stays open.
        uri?.let {
            val intent = Intent()
            intent.data = Uri.parse(uri)
            scannerActivity.setResult(Activity.RESULT_OK, intent)
            scannerActivity.finish()
        }
    }
}
