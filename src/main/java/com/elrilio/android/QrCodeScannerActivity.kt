package com.elrilio.android

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.main.QrScanResultHandler
import com.elrilio.android.R
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * Camera preview with barcode analysis. The first barcode's raw value comes back as the result's
 * data (QrScanResultHandler); backing out returns RESULT_CANCELED with no data.
 */
class QrCodeScannerActivity : AppCompatActivity() {

  lateinit var previewView: PreviewView

  /**
   * Built while the activity object is constructed, with the activity itself passed in. The
   * handler receives every list of barcodes that the scanner returns.
   */
  val resultHandler = QrScanResultHandler(this)

  /**
   * Registered as a field so registration happens before the activity starts, which the Activity
   * Result API requires. Refusing the permission closes the screen.
   */
  val cameraPermissionLauncher =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
      if (granted) startCamera() else finish()
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_qr_code_scanner)
    previewView = findViewById(R.id.previewView)
    // If the permission is already held, the camera starts without a prompt.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
      PackageManager.PERMISSION_GRANTED
    ) {
      startCamera()
    } else {
      cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
  }

  fun startCamera() {
    // The provider arrives as a future. The listener runs on the main thread, where previewView
    // and the lifecycle may be touched.
    val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
    cameraProviderFuture.addListener({
      val cameraProvider = cameraProviderFuture.get()
      val preview = Preview.Builder().build()
      preview.setSurfaceProvider(previewView.surfaceProvider)
      val scanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
      )
      // Ties the scanner to the activity's lifecycle so it is released together with the activity.
      lifecycle.addObserver(scanner)
      val imageAnalysis = ImageAnalysis.Builder()
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .build()
      imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this)) { imageProxy ->
        analyze(scanner, imageProxy)
      }
      // Clears earlier bindings so that calling startCamera again doesn't collide with use cases
      // that are already bound.
      cameraProvider.unbindAll()
      cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis)
    }, ContextCompat.getMainExecutor(this))
  }

  @OptIn(markerClass = [ExperimentalGetImage::class])
  fun analyze(scanner: BarcodeScanner, imageProxy: ImageProxy) {
    val mediaImage = imageProxy.image
    // A frame without an image is closed at once. CameraX holds back new frames until each
    // ImageProxy is closed.
    if (mediaImage == null) {
      imageProxy.close()
      return
    }
    val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
    // The proxy is closed on completion, after success or failure, so the next frame can arrive
    // only when this scan has ended.
    scanner.process(image)
      .addOnSuccessListener { barcodes -> resultHandler(barcodes) }
      .addOnCompleteListener { imageProxy.close() }
  }
}
