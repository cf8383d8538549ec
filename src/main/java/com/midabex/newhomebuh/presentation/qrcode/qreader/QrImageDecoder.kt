/*
 * Decodes a QR code from an image given by a content URI and reports its text through the callback
 * set beforehand. decodeQrFromUri opens the stream through the content resolver, decodes a bitmap,
 * copies its ARGB pixels into an array that RGBLuminanceSource turns into luminance, binarizes it
 * with HybridBinarizer and runs QRCodeReader with TRY_HARDER. Call setCallback first, or a found
 * code is lost.
 */
package com.midabex.newhomebuh.presentation.qrcode.qreader

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import java.io.IOException
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads the QR code of a picture picked from the gallery. Only a decoded code reaches the
 * callback; a picture that cannot be read or holds no QR code is logged and dropped.
 */
class QrImageDecoder {

    interface DecodeCallback {
        fun onResult(data: String)
    }

    private var callback: DecodeCallback? = null

    fun setCallback(callback: DecodeCallback) {
        this.callback = callback
    }

    fun decodeQrFromUri(context: Context, uri: Uri) {
        val bitmap = try {
            // A null stream gives a null bitmap through ?.use, so it ends in the same not-an-image
            // branch as undecodable data.
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            Log.e(TAG, "cannot open $uri: $e")
            return
        } catch (e: SecurityException) {
            Log.e(TAG, "cannot open $uri: $e")
            return
        }
        if (bitmap == null) {
            Log.e(TAG, "not an image: $uri")
            return
        }
        // One Int per pixel, width × height: a 1000 × 1000 picture needs a million ints, about 4
        // MB.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        try {
            val result = QRCodeReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true))
            callback?.onResult(result.text)
        } catch (e: ReaderException) {
            Log.e(TAG, "no QR code in $uri: $e")
        }
    }

    private companion object {
        const val TAG = "QrImageDecoder"
    }
}
