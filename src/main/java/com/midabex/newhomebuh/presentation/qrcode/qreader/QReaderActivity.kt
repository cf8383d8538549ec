/*
 * Turns QR codes into receipt requests and shows the outcome in a bottom sheet. Codes arrive from
 * four places: the live camera scanner, an image picked from the gallery, a JSON file shared to
 * the activity, or a manual entry form. Camera and gallery results go through postDecodedCode,
 * which normalizes the code, blocks duplicates with pendingCode and hands it to
 * viewModel.processQrCode. Shared JSON goes to viewModel.parseQr instead. Each new DetailState
 * comes back through render, which either swaps the visible result layout or opens another
 * activity and finishes this one. onCreate checks the camera permission first, and initialize runs
 * only once it is granted: it wires the buttons, then builds the dialogs, then observes the view
 * model.
 */
package com.midabex.newhomebuh.presentation.qrcode.qreader

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.common.DateUtils
import app.common.showToast
import app.ui.base.BaseActivity2
import app.ui.base.state.DetailState

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.midabex.homebuh.ColorIds2
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.ResourceIds
import com.midabex.homebuh.ResourceIds2
import com.midabex.homebuh.StringIds
import com.midabex.homebuh.Styles
import com.midabex.homebuh.ViewIds
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRFNSApi
import com.midabex.newhomebuh.presentation.qrcode.receipt.ReceiptActivity
import com.midabex.newhomebuh.presentation.qrcode.viewreceipt.ViewReceiptActivity

import java.io.InputStream
import java.util.Calendar

/**
 * Serves as the callback for both the image decoder and the camera scanner. Both deliver a plain
 * string that ends up in postDecodedCode, so the two sources share the same normalization and
 * duplicate guard.
 */
class QReaderActivity : BaseActivity2<DetailState, QReaderViewModel>(), QrImageDecoder.DecodeCallback, QrCodeScanner.ScanListener {
    companion object {
        private val TAG: String = QReaderActivity::class.java.simpleName
    }

    /**
     * Stays null until setupDialogs runs, which happens only with camera permission. While it is
     * null, the check `scanDialog?.isShowing == false` evaluates to false, so onResume and onPause
     * do no scanner work.
     */
    private var scanDialog: BottomSheetDialog? = null
    private var viewReceiptDialog: BottomSheetDialog? = null

    private lateinit var unknownView: LinearLayout
    private lateinit var failedView: LinearLayout
    private lateinit var existView: LinearLayout
    private lateinit var serviceIsUnavailableView: LinearLayout
    private lateinit var receiptDeprecatedView: LinearLayout
    private lateinit var receiptNotFoundView: LinearLayout
    private lateinit var receiptNotValidatedView: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var dialogLine: View

    /**
     * onResume replaces this with a new scanner whenever its checks pass, and startCamera creates
     * one if it is still null. The manual-input, dialog-cancel and flash listeners dereference it
     * with !!, so it must be set before any of them fire.
     */
    private var cameraScanner: QrCodeScanner? = null
    private var previewView: PreviewView? = null
    /**
     * Records the last torch command sent. It starts false and flips after each toggle, without
     * reading the torch back.
     */
    private var flashEnabled = false
    private lateinit var flashButton: ImageView

    override val viewModel: QReaderViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(QReaderViewModel::class.java)
    }
    /**
     * Set only inside postDecodedCode and cleared at the start of every render, so at most one
     * code is in flight between two state changes.
     */
    private var pendingCode: String? = null   // защита от повторной отправки
    /**
     * The keys are the exact strings that render passes to showLayout. The property is lateinit,
     * so calling showLayout before setupDialogs assigns it throws.
     */
    private lateinit var layouts: Map<String, View>
    /**
     * Registered as a property initializer so that the launcher exists before the activity starts.
     * A null uri, returned when the picker is dismissed, does nothing.
     */
    private val imagePickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let {
                // Creates a fresh decoder for each picked image. Its result comes back through
                // onResult and then follows the same path as a camera scan.
                QrImageDecoder().apply {
                    setCallback(this@QReaderActivity)
                    decodeQrFromUri(
                        this@QReaderActivity,
                        it
                    )
                }
            }
        }


    @SuppressLint("InflateParams")
    private fun setupDialogs() {
        val dialogView =
            layoutInflater.inflate(ResourceIds2.qr_result_dialog, null)

        // The sheet starts non-cancelable; updateScanDialogState later decides whether the user
        // may dismiss it. Dismissing it closes the whole activity.
        scanDialog = BottomSheetDialog(this).apply {
            setCancelable(false)
            setContentView(dialogView)
            setOnCancelListener { finish() }
        }

        progressBar = dialogView.findViewById(ResourceIds.qr_pb)
        dialogLine = dialogView.findViewById(ResourceIds.bottom_dialog_line)

        unknownView =
            dialogView.findViewById(ResourceIds.unknown_format)
        failedView =
            dialogView.findViewById(ResourceIds.error_layout)
        existView =
            dialogView.findViewById(ResourceIds.exist_receipt)
        serviceIsUnavailableView =
            dialogView.findViewById(ResourceIds.service_is_unavailable)
        receiptDeprecatedView =
            dialogView.findViewById(ResourceIds.receipt_deprecated)
        receiptNotFoundView =
            dialogView.findViewById(ResourceIds.receipt_not_found)
        receiptNotValidatedView =
            dialogView.findViewById(ResourceIds.receipt_not_validated)

        // дашбоард для определения состояний
        layouts = mapOf(
            "unknownView" to unknownView,
            "failedView" to failedView,
            "existView" to existView,
            "serviceIsUnavailableView" to serviceIsUnavailableView,
            "receiptDeprecatedView" to receiptDeprecatedView,
            "receiptNotFoundView" to receiptNotFoundView,
            "receiptNotValidatedView" to receiptNotValidatedView,
            "progressBar" to progressBar
        )

        // The result buttons all share one listener that resets the view-model state.
        bindSubmitButtons(dialogView)


        dialogView.findViewById<Button>(ResourceIds.scan_again_button).setOnClickListener {
            viewModel.scanAgain()
        }

        unknownView.setOnClickListener { viewModel.resetState() }

        failedView.setOnClickListener {
            viewModel.retryProcessing()
        }




        val receiptView =
            layoutInflater.inflate(ResourceIds2.manual_receipt_dialog, null)
        // Cancelling the manual sheet hides it and rebinds camera analysis, which undoes the
        // stopScanning done when the sheet was opened.
        viewReceiptDialog = BottomSheetDialog(this).apply {
            setCancelable(false)
            setContentView(receiptView)
            setOnCancelListener {
                this.hide()
                cameraScanner!!.rebindWithAnalysis()
            }
        }


        // Runs again on every click. The type field is reset to its default, the submit and icon
        // listeners are replaced, and a new date picker seeded with the current time is attached
        // to the date field.
        findViewById<Button>(ResourceIds.manual_input_button).setOnClickListener {
            viewReceiptDialog!!.apply {
                this.show()
                setCancelable(true)
                cameraScanner!!.stopScanning()
                fillDefaultPaymentType(receiptView)
                setupEndIcons(receiptView)
                setupDatePicker(receiptView)
                setupSubmitListener(receiptView)
            }
        }


    }

    private fun setupClickListeners() {
        findViewById<ImageView>(ResourceIds.close_button).setOnClickListener { finish() }
        findViewById<ImageView>(ResourceIds.gallery_button).setOnClickListener {
            imagePickerLauncher.launch("image/*")
        }
        // Disabling the button has to come after setOnClickListener, because setting a click
        // listener makes a view clickable again. With this order, a device without a flash keeps a
        // button that ignores taps.
        flashButton = findViewById(ResourceIds.flash_button)

        flashButton.setOnClickListener { toggleFlash() }

        // Проверка наличия вспышки
        if (!hasFlashlight()) {
            flashButton.isClickable = false
            flashButton.isFocusable = false
        }
    }

    /**
     * The order matters: the button listeners and the dialogs must exist before state updates
     * start reaching render.
     */
    private fun initialize() {
        setupClickListeners()
        setupDialogs()
        observeViewModel()
    }


    override fun render(state: DetailState) {
        // Cleared first so that the Named branch below, and any later scan, can pass the duplicate
        // guard in postDecodedCode.
        pendingCode = null
        updateScanDialogState(state)
        when (state) {
            is DetailState.Updated -> showLayout("unknownView")
            is DetailState.Failed -> showLayout("failedView")
            is DetailState.Created -> showLayout("existView")
            is DetailState.Restored -> openViewReceiptActivity(state.bundle)
            is DetailState.Opened -> openReceiptActivity(state.bundle)
            is DetailState.Cancelled -> showLayout("receiptDeprecatedView")
            is DetailState.Closed -> showLayout("receiptNotFoundView")
            is DetailState.Deleting -> showLayout("serviceIsUnavailableView")
            is DetailState.Refreshing -> showLayout("receiptNotValidatedView")
            is DetailState.Dismissed -> showMessageDialog()
            is DetailState.Named -> {
                // The state's data is fed back in as if it had been scanned, and then the manual
                // sheet is hidden.
                postDecodedCode(state.data)
                viewReceiptDialog!!.hide()
            }
            is DetailState.Saving -> {
                // Hides the result sheet and resumes or starts the camera (see startCamera).
                startCamera()
            }
            is DetailState.Idle -> showLayout("progressBar")
        }
    }

    private fun updateScanDialogState(state: DetailState) {
        // Splits the states into two groups. Loading and navigation states lock the sheet and hide
        // its drag line. Every other state, including every result that shows a layout, lets the
        // user swipe it away, which finishes the activity through the cancel listener. The when
        // covers each state explicitly.
        when (state) {
            is DetailState.Idle,
            is DetailState.Saving,
            is DetailState.Restored,
            is DetailState.Opened -> {
                scanDialog?.setCancelable(false)
                dialogLine.visibility = View.INVISIBLE
            }

            is DetailState.Dismissed,
            is DetailState.Named,
            is DetailState.Deleting,
            is DetailState.Closed,
            is DetailState.Failed,
            is DetailState.Updated,
            is DetailState.Cancelled,
            is DetailState.Refreshing,
            is DetailState.Created -> {
                scanDialog?.setCancelable(true)
                dialogLine.visibility = View.VISIBLE
            }
        }
    }


    /**
     * The first lookup has no safe call, so exist_receipt_button must exist in the layout. The
     * other four buttons may be absent and are then skipped.
     */
    private fun bindSubmitButtons(root: View) {
        val listener = View.OnClickListener { viewModel.resetState() }

        root.findViewById<Button>(ResourceIds.exist_receipt_button).setOnClickListener(listener)
        root.findViewById<Button>(ResourceIds.receipt_deprecated_button)?.setOnClickListener(listener)
        root.findViewById<Button>(ResourceIds.receipt_not_found_button)?.setOnClickListener(listener)
        root.findViewById<Button>(ResourceIds.receipt_not_validated_button)?.setOnClickListener(listener)
        root.findViewById<Button>(ResourceIds.service_is_unavailable_button)?.setOnClickListener(listener)

    }

    /**
     * Each field's end icon opens a dialog with its matching help image from ViewIds.
     */
    private fun setupEndIcons(root: View) {
        root.findViewById<TextInputLayout>(ResourceIds.receipt_date_layout)
            .setEndIconOnClickListener {
            showHelpImage(ViewIds.help_receipt_date)
        }

        root.findViewById<TextInputLayout>(ResourceIds.receipt_type_layout)
            .setEndIconOnClickListener {
            showHelpImage(ViewIds.help_receipt_type)
        }

        root.findViewById<TextInputLayout>(ResourceIds.receipt_card_sum_layout)
            .setEndIconOnClickListener {
            showHelpImage(ViewIds.help_receipt_card_sum)
        }

        root.findViewById<TextInputLayout>(ResourceIds.receipt_cash_sum_layout)
            .setEndIconOnClickListener {
            showHelpImage(ViewIds.help_receipt_cash_sum)
        }

        root.findViewById<TextInputLayout>(ResourceIds.receipt_bonus_sum_layout)
            .setEndIconOnClickListener {
            showHelpImage(ViewIds.help_receipt_bonus_sum)
        }

        root.findViewById<TextInputLayout>(ResourceIds.receipt_prepaid_sum_layout)
            .setEndIconOnClickListener {
            showHelpImage(ViewIds.help_receipt_prepaid_sum)
        }
    }

    /**
     * Pre-fills the type field with the first key whose value is 1, in whatever iteration order
     * DateUtils returns. If no key matches, null is passed and the field ends up empty.
     */
    private fun fillDefaultPaymentType(root: View) {

        val edit = root.findViewById<TextInputEditText>(ResourceIds.receipt_type)

        val incomes = DateUtils.getTransactionTypes()
            .filterValues { it == 1 }

        edit.setText(incomes.keys.firstOrNull())
    }

    @SuppressLint("SetTextI18n")
    private fun setupDatePicker(root: View) {

        val calendar = Calendar.getInstance()
        // Shared by the two listeners: the date listener writes it and the time listener reads it
        // later, so it holds the most recently chosen date.
        var tempDate = ""

        val timeListener =
            TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                val c = Calendar.getInstance()
                c.set(Calendar.HOUR_OF_DAY, hour)
                c.set(Calendar.MINUTE, minute)

                root.findViewById<TextInputEditText>(ResourceIds.receipt_date).setText("$tempDate ${
                        DateFormat.getTimeFormat(this).format(c.time)
                    }")
            }

        val dateListener =
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                val c = Calendar.getInstance()
                c.set(year, month, day)
                tempDate = DateFormat.getDateFormat(this).format(c.time)

                // The time picker is seeded from the calendar captured when setupDatePicker ran,
                // not from the time it is shown. Its cancel button is hidden and it cannot be
                // dismissed, so once a date is picked a time must be confirmed.
                TimePickerDialog(
                    this,
                    timeListener,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    true
                ).apply {
                    setOnShowListener {
                        getButton(DialogInterface.BUTTON_NEGATIVE).apply {
                            visibility = View.GONE
                        }
                        setCancelable(false)
                    }
                    show()
                }
            }

        // One date picker per setupDatePicker call, reused on each tap of the date field until the
        // manual sheet is opened again.
        DatePickerDialog(
            this,
            dateListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).also {
            root.findViewById<TextInputEditText>(ResourceIds.receipt_date)
                .setOnClickListener { _ ->
                    it.show()
                }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun setupSubmitListener(root: View) {
        root.findViewById<Button>(ResourceIds.receipt_submit_button).setOnClickListener {
            viewModel.submitManualReceipt(
                date = root.findViewById<TextInputEditText>(ResourceIds.receipt_date).text.toString(),
                type = root.findViewById<TextInputEditText>(ResourceIds.receipt_type).text.toString(),
                cardSum = root.findViewById<TextInputEditText>(ResourceIds.receipt_card_sum).text.toString(),
                cashSum = root.findViewById<TextInputEditText>(ResourceIds.receipt_cash_sum).text.toString(),
                bonusSum = root.findViewById<TextInputEditText>(ResourceIds.receipt_bonus_sum).text.toString(),
                improveSum = root.findViewById<TextInputEditText>(ResourceIds.receipt_prepaid_sum).text.toString(),
                context = root.context
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // 100 is the request code used by requestCameraPermission. If the permission is granted,
        // recreate runs onCreate again, which then takes the initialize path. An empty result, as
        // when the request is interrupted, or a denial closes the activity. Other request codes
        // are ignored.
        when (requestCode) {
            100 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) recreate()
            else finish()
        }
    }

    override fun onBarcodeScanned(qrCode: String?) = postDecodedCode(qrCode)
    override fun onResult(data: String) = postDecodedCode(data)

    override fun onResume() {
        // Builds a new scanner on every resume while the result sheet is hidden, so coming back
        // from the background restarts scanning. While a result is on screen, the camera stays
        // off.
        super.onResume()
        if (scanDialog?.isShowing == false && hasCameraPermission()) {
            cameraScanner =
                QrCodeScanner(this, previewView!!, this)
        }
    }

    override fun onPause() {
        // Uses the same condition as onResume, so scanning is stopped only when onResume would
        // have started it.
        super.onPause()
        if (scanDialog?.isShowing == false && hasCameraPermission()) {
            cameraScanner?.stopScanning()
        }
    }
    /**
     * Used only for an ACTION_SEND intent. It reads the whole shared stream as UTF-8 text, maps
     * the receipt object to QRFNSApi, and sends both the raw JSON and a query string built from it
     * to parseQr.
     */
    private fun importFromStream() {
        try {
            val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
            if (uri != null) {
                val cr = contentResolver
                // The extra is typed only as Parcelable, so it is turned into a Uri through its
                // string form.
                val inputUri = Uri.parse(uri.toString())
                val inputStream: InputStream? = cr.openInputStream(inputUri)
                if (inputStream != null) {
                    inputStream.run {
                        String(readBytes(), charset("UTF-8"))
                    }.let { text ->
                        inputStream.close()
                        // Expects a JSON array whose first element holds ticket.document.receipt;
                        // a missing key yields null and the next call throws NullPointerException;
                        // that, a non-array and an empty array are reported as "Wrong data".
                        val json = JsonParser().parse(text).asJsonArray[0].asJsonObject
                        val job = json.getAsJsonObject("ticket")
                            .getAsJsonObject("document")
                            .getAsJsonObject("receipt")

                        val qrApi = GsonBuilder().create().fromJson(job, QRFNSApi::class.java)
                        // job.toString() re-serializes only the receipt object, not the whole
                        // file.
                        viewModel.parseQr(job.toString(), buildQueryString(qrApi))
                    }
                }
            }
        } catch (e: NullPointerException) {
            showToast(this, "Wrong data")
        } catch (e: IllegalStateException) {
            showToast(this, "Wrong data")
        } catch (e: IndexOutOfBoundsException) {
            showToast(this, "Wrong data")
        } catch (e: JsonParseException) {
            showToast(this, "Wrong data format")
        }
    }

    private fun startCamera() {
        // The result sheet is hidden in every case, even when a permission request follows.
        scanDialog?.hide()
        if (hasCameraPermission()) {
            // Reuses an existing scanner by rebinding its analysis; only when none exists yet is a
            // new one built.
            cameraScanner?.rebindWithAnalysis() ?: run {
                cameraScanner = QrCodeScanner(this, previewView!!, this)   // первый запуск
            }
        } else requestCameraPermission()
    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.CAMERA),
            100
        )
    }

    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED


    private fun showMessageDialog() {
        AlertDialog.Builder(this).setMessage(getString(StringIds.qr_reader_message))
            .setNeutralButton(StringIds.dialog_ok, null).show()
    }

    @SuppressLint("InflateParams")
    private fun showHelpImage(resId: Int) {
        val dialog = AlertDialog.Builder(this)
        dialog.setView(
            layoutInflater.inflate(
                ResourceIds2.help_image_dialog, null
            ).also {
                it.findViewById<ImageView>(ResourceIds.help_image).setImageResource(resId)
            }).setNeutralButton(getString(StringIds.dialog_close), null).show()
    }

    private fun showLayout(id: String) {
        // Shows exactly the entry whose key matches id; 0 is View.VISIBLE and 8 is View.GONE. An
        // id that is not in the map hides every entry. The sheet is shown afterwards if it is not
        // already visible.
        for ((str, layout) in layouts) {
            val visibility = if (str == id) 0 else 8
            layout.setVisibility(visibility)
        }
        if (scanDialog?.isShowing == false) {
            scanDialog?.show()
        }
    }

    private fun buildQueryString(api: QRFNSApi): String {
        // Builds a code string from the parsed receipt. Dashes and colons are stripped from
        // dateTime, and the sum is divided by 100 and written with two decimals. The parameter
        // order is t, s, fn, i, fp, n.
        val timeStamp = api.dateTime.replace("-", "").replace(":", "")
        val parts =
            java.lang.String.format("%.2f", api.totalSum / 100).replace(",", ".")
        return "t=" + timeStamp + "&" +
                "s=" + parts + "&" +
                "fn=" + api.fiscalDriveNumber.toString() + "&" +
                "i=" + api.fiscalDocumentNumber + "&" +
                "fp=" + api.fiscalSign + "&" +
                "n=" + api.operationType
    }


    private fun openReceiptActivity(bundle: Bundle) {
        // Finishing right after starting the next activity takes this activity off the back stack.
        // openViewReceiptActivity does the same.
        Log.e(TAG, "start new activity")
        Intent(this@QReaderActivity, ReceiptActivity::class.java)
            .apply { putExtras(bundle) }
            .also { startActivity(it) }
        finish()
    }

    private fun openViewReceiptActivity(bundle: Bundle) {
        Intent(this@QReaderActivity, ViewReceiptActivity::class.java)
            .apply { putExtras(bundle) }
            .also { startActivity(it) }
        finish()
    }

    private fun toggleFlash() {
        // Sends the opposite of the last recorded state to the torch, tints the button to match,
        // and then flips the flag.
        if (!flashEnabled) {
            cameraScanner!!.enableTorch(true)
            flashButton.setColorFilter(ContextCompat.getColor(this, ColorIds2.flash_active))
        } else {
            cameraScanner!!.enableTorch(false)
            flashButton.setColorFilter(
                ContextCompat.getColor(
                    this,
                    android.R.color.white
                )
            )
        }
        flashEnabled = !flashEnabled
    }

    private fun hasFlashlight() =
        applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The helper is notified before super.onCreate. The theme is set after it but before
        // setContentView, so the layout inflates with the chosen theme.
        HBApp.activityHelper.onActivityCreate(this)
        super.onCreate(savedInstanceState)
        val isDarkTheme = (applicationContext as HBApp).isBlackTheme
        if (isDarkTheme) setTheme(Styles.dark_theme) else setTheme(Styles.light_theme)
        setContentView(ResourceIds2.activity_qreader)
        // previewView must be set here, before initialize or onResume can build a scanner that
        // dereferences it with !!.
        this@QReaderActivity.previewView =
            findViewById<PreviewView>(ResourceIds.camera_preview)
        // The shared file is imported before the permission check, so it is handled even while the
        // permission request is still pending.
        if (("android.intent.action.SEND" == intent?.action)) {
            importFromStream()
        }
        if (hasCameraPermission()) initialize() else requestCameraPermission()
    }

    private fun normalizeCode(raw: String): String {
        // Splits the code on "&" and pads only the first segment: if it is exactly 15 characters,
        // "00" is appended, making 17. Every other segment, and a first segment of any other
        // length, passes through unchanged. A code with no "&" is treated as one segment.
        val p = raw.split("&").toTypedArray()
        if (p[0].length == 15) p[0] = p[0] + "00"
        return p.joinToString("&")
    }

    private fun postDecodedCode(code: String?) {
        // Once a code is pending, further scans are dropped until render clears
        // pendingCode; a null code posts nothing and leaves the guard open.
        if (pendingCode != null) return
        // The runnable runs on the UI thread, where pendingCode is set and the view model is
        // called. Scanner callbacks can therefore arrive on any thread.
        runOnUiThread {
            if (code != null) {
                val clean = normalizeCode(code)
                Log.e(TAG, clean)
                pendingCode = clean
                // The scanner is stopped before processing so that no further frames are decoded
                // while the code is handled.
                cameraScanner?.stopScanning()
                viewModel.processQrCode(clean)
            }
        }
    }
}
