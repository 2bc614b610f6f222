/*
 * Turns a QR code into a koicode submission, reading the code either live from the back camera or
 * from a gallery photo that the user crops and that ZXing then decodes. Both paths end in
 * handleScannedText, which reads the koicode or afocode query parameter, rejects a code equal to
 * the one stored in AppPreferences and hands the rest to the view model. The view model's streams
 * then drive the screen. Loading stops the camera and shows a dialog, an error shows a message
 * whose dismissal restarts the camera, and a search result navigates to the user info dialog,
 * whose dismissal tag restarts it again. Permission, pick and crop results come back through
 * Activity Result launchers, and the camera view exists only once the camera permission is
 * granted.
 */
package com.zendavel.koimeeter.qrscanner

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.dialog.LoadingDialog
import com.theartofdev.edmodo.cropper.CropImage
import app.binding.FragmentQrcodeScannerBinding
import logging.Logger
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.contacts.AppPreferences
import qrscanner.QRScannerFragmentDirections
import qrscanner.QrcodeScannerViewModel
import common.DialogHelper
import common.EventObserver
import java.io.File

class QRScannerFragment : Fragment(), QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    private var _binding: FragmentQrcodeScannerBinding? = null
    private val viewModel: QrcodeScannerViewModel by viewModel()
    private lateinit var navController: NavController
    /**
     * Created only by startQrReader once the camera permission is granted, so every other use
     * checks isInitialized first: the permission may still be pending or denied.
     */
    private lateinit var qrCodeReader: QRCodeReaderView
    /**
     * Kept between loading-state changes so the same instance that was shown is the one dismissed;
     * it is reset to null after dismissal.
     */
    private var loadingDialog: LoadingDialog? = null

    private lateinit var pickPhotoContract: ActivityResultContract<Uri, Uri?>
    private lateinit var pickPhotoCallback: ActivityResultCallback<Uri?>
    private lateinit var pickPhotoLauncher: ActivityResultLauncher<Uri>
    /**
     * Registered as a field initializer, so it exists before the fragment is created; every crop
     * result goes to onCropResult, which starts the image decode.
     */
    private val cropLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onCropResult(result)
    }
    private lateinit var requestCameraPermission: ActivityResultLauncher<String>
    private lateinit var requestStoragePermission: ActivityResultLauncher<String>
    companion object {
        // Minimum interval between two handled scan results
        private const val SCAN_DEBOUNCE_MS: Long = 2000L
    }
    /**
     * Time in milliseconds of the last scan that passed the debounce; starting at 0 lets the first
     * scan through.
     */
    private var lastResultTime: Long = 0L

    /**
     * Builds a gallery pick intent for images; createIntent ignores its input Uri, so whatever a
     * caller passes has no effect on what is listed.
     */
    class PickImageContract : ActivityResultContract<Uri, Uri?>() {
        override fun createIntent(context: Context, input: Uri): Intent {
            return Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            // A cancelled pick, or an intent with no data, yields null, and onPhotoPicked then
            // does nothing.
            if (resultCode != Activity.RESULT_OK || intent == null) return null
            val selectedImageUri = intent.data
            return selectedImageUri
        }
    }

    private fun onPhotoPicked(uri: Uri?) {
        if (uri != null) {
            launchCrop(uri)
        }
    }

    private fun onCameraPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            startQrReader()
        } else {
            showCameraPermissionDenied()
        }
    }

    /**
     * Only a grant opens the picker; a denial shows no message.
     */
    private fun onStoragePermissionResult(isGranted: Boolean) {
        if (isGranted) {
            // Launch the album picker directly
            pickPhotoLauncher.launch(android.provider.ContactsContract.Contacts.CONTENT_URI)
        }
    }

    private fun onFocusChanged(focused: View, gainFocus: Boolean) {
        Logger.debug("QR-Reader has focus = $gainFocus")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing after super removes every item already in the menu, including items added by
        // the host activity, so this screen shows no options; the callback runs only because
        // onCreateView calls setHasOptionsMenu(true).
        menu.clear()
    }

    override fun onStart() {
        super.onStart()
        if (::qrCodeReader.isInitialized) {
            qrCodeReader.startCamera()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs again right after onStart; before the permission is granted the reader does not
        // exist and nothing happens.
        if (::qrCodeReader.isInitialized) {
            qrCodeReader.startCamera()
        }
    }

    override fun onPause() {
        if (::qrCodeReader.isInitialized) {
            // Frees the camera whenever the fragment leaves the foreground; loading and navigation
            // also stop it.
            qrCodeReader.stopCamera()
        }
        super.onPause()
    }

    override fun onQRCodeRead(text: String?, points: Array<PointF>?) {
        // debounce: ignore rapid consecutive results
        val now = System.currentTimeMillis()
        // The comparison is strict. With lastResultTime 5000, a read at 6500 (1500 ms later) or at
        // exactly 7000 is dropped, and one at 7001 passes. lastResultTime moves even when text is
        // null, so a null read also blocks the next two seconds.
        if (now - lastResultTime > SCAN_DEBOUNCE_MS) {
            Logger.debug("QR-Reader result= $text")
            lastResultTime = now
            text?.let {
                handleScannedText(it)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentQrcodeScannerBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        setHasOptionsMenu(true)
        navController = NavHostFragment.findNavController(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialize Activity Result callbacks after the view exists
        pickPhotoContract = PickImageContract()
        pickPhotoCallback = ActivityResultCallback { uri -> onPhotoPicked(uri) }
        pickPhotoLauncher = registerForActivityResult(pickPhotoContract, pickPhotoCallback)
        requestCameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityResultCallback<Boolean> { isGranted ->
            onCameraPermissionResult(isGranted)
        })
        // Called only after requestCameraPermission is assigned, because the check may launch that
        // request.
        checkCameraPermission()
        requestStoragePermission = registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityResultCallback<Boolean> { isGranted ->
            onStoragePermissionResult(isGranted)
        })

        // Observe click events
        viewModel.clickEvents.observe(viewLifecycleOwner, EventObserver {
            // Only a click on actionText opens the photo picker; other click events are ignored.
            if (it == binding.actionText) {
                launchPhotoPicker()
            }
        })

        viewModel.searchResults.observe(viewLifecycleOwner, EventObserver {
            // When a SearchDeviceResult is emitted, navigate with it
            if (::qrCodeReader.isInitialized) qrCodeReader.stopCamera()
            // The camera stays stopped while the user info dialog is shown; it starts again only
            // when that dialog's dismiss tag arrives through dismissLiveData below.
            navController.navigate(
                    QRScannerFragmentDirections.Companion.actionToUserInfoDialog(
                        it
                    )
            )

        })

        viewModel.errorMessages.observe(viewLifecycleOwner, Observer<String> { message ->
            Logger.error(message)
            // Only the exact text "No Internet" selects the network message; any other error shows
            // the invalid-koicode message. Either dialog restarts the camera when dismissed,
            // because loading stopped it.
            if ("No Internet" == message) {
                DialogHelper.showMessage(
                        this,
                        getString(R.string.dialog_msg_no_network),
                        false,
                        getString(R.string.dialog_msg_notice_title),
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            if (::qrCodeReader.isInitialized) qrCodeReader.startCamera()
                        }
                )
            } else {
                DialogHelper.showMessage(
                        this,
                        getString(R.string.scan_invalid_koicode),
                        cancelable = false,
                        dismissListener = DialogInterface.OnClickListener { dialog, which ->
                            if (::qrCodeReader.isInitialized) qrCodeReader.startCamera()
                        }
                )
            }
        })

        // Loading shows one reusable dialog. Finishing dismisses it and drops the reference, so
        // the next load creates a new instance. The camera is not restarted here: the error and
        // result dialogs do that.
        viewModel.loadingState.observe(viewLifecycleOwner, Observer<Boolean> { isLoading ->
            if (isLoading) {
                if (::qrCodeReader.isInitialized) qrCodeReader.stopCamera()
                if (loadingDialog == null) loadingDialog = LoadingDialog()
                loadingDialog?.show(parentFragmentManager, "loading")
            } else {
                if (loadingDialog != null) {
                    loadingDialog?.dismiss()
                    loadingDialog = null
                }
            }

        })

        // Observe dialog results, e.g. the dismissal of UserInfoDialog
        val dismissLiveData = DialogHelper.getDialogResultLiveData(this)
        // Only the "UserInfoDialog_dismiss" tag is acted on, and the stored result is cleared
        // after handling, because LiveData gives its latest value to each new observer, as happens
        // when the view is recreated.
        dismissLiveData?.observe(viewLifecycleOwner, Observer<String> { tag ->
            if ("UserInfoDialog_dismiss" == tag) {
                if (::qrCodeReader.isInitialized) qrCodeReader.startCamera()
                DialogHelper.clearDialogResult(this)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here until the next onCreateView, the binding getter throws.
        _binding = null
    }

    private fun startQrReader() {
        // The reader is built in code and fills scannerContainer. It decodes QR codes with the
        // torch on, uses the back camera and refocuses every 2000 ms.
        qrCodeReader = QRCodeReaderView(requireContext())
        qrCodeReader.setOnQRCodeReadListener(this)

        // use this function to enable/disable decoding
        qrCodeReader.setQRDecodingEnabled(true)

        // use this function to change the auto-focus interval
        qrCodeReader.setAutofocusInterval(2000L)

        // use this function to enable/disable Torch
        qrCodeReader.setTorchEnabled(true)

        qrCodeReader.setBackCamera()
        qrCodeReader.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        )
        val mainLayout = binding.scannerContainer
        mainLayout.addView(qrCodeReader)
        // Use this function to get callback for focus change
        qrCodeReader.setOnFocusChangeListener { view, b -> this.onFocusChanged(view, b) }
        // Started here because onStart and onResume may have already run while the reader did not
        // exist yet, for example when the permission dialog was answered.
        qrCodeReader.startCamera()
    }

    private fun handleScannedText(text: String) {
        // 開始解析 koicode 的流程
        try {
            val strUrl = Uri.parse(text)
            val code = strUrl.getQueryParameter("koicode")
            val afo = strUrl.getQueryParameter("afocode")
            // If the code equals the stored one, tell the user it cannot be set
            val prefs = AppPreferences.getInstance(requireContext())
            // A match on either parameter stops here, before anything reaches the view model.
            if (code == prefs.koiCode || afo == prefs.koiCode) {
                displayAlredyMainDevice()
                return
            }
            // koicode takes priority, so "?koicode=A&afocode=B" submits "A". An empty value counts
            // as absent.
            if (!code.isNullOrEmpty()) {
                viewModel.submitKoiCode(code)
            } else if (!afo.isNullOrEmpty()) {
                viewModel.submitKoiCode(afo)
            } else {
                displayInvalidKoiCode()
            }
        } catch (e: Exception) {
            Logger.error(Log.getStackTraceString(e))
            displayInvalidKoiCode()
        }
    }

    private fun displayAlredyMainDevice() {
        DialogHelper.showMessage(
                this,
                getString(R.string.scan_msg_unable_set),
                cancelable = false,
                dismissListener = DialogInterface.OnClickListener { _, _ ->
                    if (::qrCodeReader.isInitialized) qrCodeReader.startCamera()
                }
        )
    }


    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws
     * NullPointerException.
     */
    private val binding: FragmentQrcodeScannerBinding
        get() = _binding!!

    /**
     * Shown for a scan with neither parameter, a URI whose query cannot be read, or a photo in
     * which ZXing finds no readable QR code. Dismissing it restarts the camera if the reader
     * exists.
     */
    private fun displayInvalidKoiCode() {
        DialogHelper.showMessage(
                this,
                getString(R.string.scan_invalid_koicode),
                cancelable = false,
                dismissListener = DialogInterface.OnClickListener { dialog, which ->
                    if (::qrCodeReader.isInitialized) qrCodeReader.startCamera()
                }
        )
    }

    private fun checkCameraPermission() {
        shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        val hasCameraPermission: Int = ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
        )

        // Three outcomes. If the permission is granted, the reader starts now. If a rationale is
        // due, the denied message is shown without asking again. Otherwise the request is launched
        // and its answer goes to onCameraPermissionResult.
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            startQrReader()
        } else {
            if (shouldShowRequestPermissionRationale(
                        Manifest.permission.CAMERA
                )
        ) {
            showCameraPermissionDenied()
        } else {
            // No explanation needed; request the permission
            requestCameraPermission.launch(Manifest.permission.CAMERA)
        }
    }
}

    /**
     * Only informs the user: it neither asks again nor creates the reader, so live scanning stays
     * off on this view.
     */
    private fun showCameraPermissionDenied() {
        Logger.error("Camera Permission Permanently Denied.")
        DialogHelper.showMessage(
                this,
                getString(R.string.permission_msg_request_camera)
        )
    }

    private fun launchPhotoPicker() {
        // Follows the same pattern for READ_EXTERNAL_STORAGE. If granted, the picker opens. If a
        // rationale is due, only the album message is shown. Otherwise the request is launched and
        // its answer goes to onStoragePermissionResult.
        val storagePermission: Int = ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (storagePermission == PackageManager.PERMISSION_GRANTED) {
            // The contacts Uri is only the launcher's required input; PickImageContract ignores it
            // and always lists MediaStore images.
            pickPhotoLauncher.launch(android.provider.ContactsContract.Contacts.CONTENT_URI)
        } else {
            if (shouldShowRequestPermissionRationale(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    )
            ) {
                DialogHelper.showMessage(
                        this,
                        getString(R.string.permission_msg_request_album)
                )
            } else {
                // No explanation needed; request the permission
                requestStoragePermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
    }

    // Open the crop screen for the picked photo
    private fun launchCrop(uri: Uri) {
        // The crop output is requested at 512×512 and starts from a 1:1 frame, but
        // setFixAspectRatio(false) lets the user reshape it. decodeImageFile scales to the same
        // 512 px bound.
        val intent = CropImage.activity(uri).setRequestedSize(512, 512).setAspectRatio(1, 1).setFixAspectRatio(false).getIntent(requireContext())
        cropLauncher.launch(intent)
    }

    // Handle the result of the crop activity.
    // The cropped image path will then be passed to {@link decodeImageFile()} function.
    private fun onCropResult(result: ActivityResult) {
        // A cancelled crop, or a result without data, ends the flow with no dialog.
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val res = CropImage.getActivityResult(data)
                val resultUri = res.getUri()
                // The path part of the cropper's result Uri is used as a local file name.
                val imageFileName: String? = resultUri?.path
                decodeImageFile(imageFileName!!)
            }
        }
    }

    /**
     * 將從相簿取出的照片透過 ZXING QR core library 進行 QR 解碼。
     *
     * @param fileName 選取的圖片路徑
     */
    private fun decodeImageFile(fileName: String) {
        // Create a File instance with specified file path
        val file = File(fileName)
        // If file exists, and is not a directory, proceed.
        if (file.exists() and file.isFile) {
            // A missing file or a directory path ends the flow silently.
            Logger.debug("Decode Image Path = $fileName")
            val hints: MutableMap<DecodeHintType, Any> = mutableMapOf()
            hints[DecodeHintType.CHARACTER_SET] = "utf-8"
            // TRY_HARDER makes ZXing spend more time searching the image. CHARACTER_SET gives
            // UTF-8 as the text encoding to use when the code does not state one.
            hints[DecodeHintType.TRY_HARDER] = true
            // 設定解析編碼格式為 QR 碼
            hints[DecodeHintType.POSSIBLE_FORMATS] = BarcodeFormat.QR_CODE
            // Convert image file specified in fileName into Bitmap object
            val bitmap = BitmapFactory.decodeFile(fileName)
            // Scaled down to at most 512 px on its longer side, the size the crop asks for.
            val scale = minOf(1f, 512f / maxOf(bitmap.width, bitmap.height))
            // For 1024×768 the scale is 0.5, giving 512×384. For 300×200 it stays at 1, so the
            // size is unchanged. For 4000×5 the height becomes 0.64 and truncates to 0, and maxOf
            // clamps it to 1.
            val output = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
            // One packed ARGB int per pixel, filled row by row with a stride of the width, which
            // is the layout RGBLuminanceSource reads.
            val intArray = IntArray(output.getWidth() * output.getHeight())
            // Copy pixel data from the Bitmap into the 'intArray' array
            output.getPixels(
                    intArray,
                    0,
                    output.getWidth(),
                    0,
                    0,
                    output.getWidth(),
                    output.getHeight()
            )
            val source =
                    RGBLuminanceSource(output.getWidth(), output.getHeight(), intArray)
            // HybridBinarizer converts luminance to black and white using thresholds computed over
            // local blocks, which copes with uneven lighting in photos.
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
            try {
                // decode throws when no QR code is found or its checksum or format check fails. On
                // success the text takes the same handleScannedText path as a live scan, without
                // the debounce.
                val result = QRCodeReader().decode(binaryBitmap, hints)
                Logger.debug("QR-Reader result= ${result.text}")
                handleScannedText(result.text)
            } catch (e: Exception) {
                Logger.error(Log.getStackTraceString(e))
                displayInvalidKoiCode()
            }
        }
    }
}
