package com.midabex.newhomebuh.presentation.qrcode.qreader

import android.content.Context
import android.util.Log
import androidx.camera.view.PreviewView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Scans the camera frames shown in previewView for a receipt QR code. Scanning starts at
 * construction; the first code found is handed to the listener and scanning stops until
 * rebindWithAnalysis().
 */
class QrCodeScanner(
    context: Context,
    previewView: PreviewView,
    private val listener: ScanListener
) {

    interface ScanListener {
        fun onBarcodeScanned(qrCode: String?)
    }

    private val frameSource = CameraFrameSource(context, previewView)
    private val reader = QRCodeReader()

    /** Frames arriving after a code was found, before the source stops, are dropped. */
    @Volatile
    private var analyzing = false

    init {
        rebindWithAnalysis()
    }

    fun rebindWithAnalysis() {
        analyzing = true
        frameSource.start { luminance, width, height -> analyze(luminance, width, height) }
    }

    fun stopScanning() {
        analyzing = false
        frameSource.stop()
    }

    fun enableTorch(enabled: Boolean) {
        frameSource.setTorch(enabled)
    }

    /** A frame is its luminance (Y) plane, width × height bytes. */
    private fun analyze(luminance: ByteArray, width: Int, height: Int) {
        if (!analyzing) return
        val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
        try {
            val result = reader.decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true))
            stopScanning()
            listener.onBarcodeScanned(result.text)
        } catch (e: ReaderException) {
            // No code in this frame: wait for the next one.
        } finally {
            reader.reset()
        }
    }
}

/**
 * Plain stand-in for the device camera (CameraX is not available here): it keeps the started /
 * stopped and torch state the scanner sets, but a device with no camera delivers no frames.
 */
class CameraFrameSource(private val context: Context, private val previewView: PreviewView) {
    private var onFrame: ((ByteArray, Int, Int) -> Unit)? = null
    private var torch = false

    fun start(onFrame: (ByteArray, Int, Int) -> Unit) {
        this.onFrame = onFrame
        Log.i(TAG, "camera frames requested for ${previewView.width}x${previewView.height} preview; none on this device")
    }

    fun stop() {
        onFrame = null
    }

    fun setTorch(enabled: Boolean) {
        torch = enabled
    }

    private companion object {
        const val TAG = "CameraFrameSource"
    }
}
