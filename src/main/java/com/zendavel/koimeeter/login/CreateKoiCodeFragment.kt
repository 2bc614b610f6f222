/*
 * Runs the setup screen where the user enters a display name, optionally sets an avatar, and
 * submits through CreateKoiCodeViewModel. The avatar comes from the camera, after a CAMERA
 * permission check, or from the gallery. Either image goes through the cropper, and the cropped
 * URI is previewed with Glide and stored in viewModel.avatarUri. The Next item checks the name and
 * calls requestFcmToken, and the view model's bound, errorMessage and loading LiveData then drive
 * what happens next. hasPhoto and isSubmitting are shared by these callbacks.
 */
package com.zendavel.koimeeter.login

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.dialog.BottomMenuDialog
import com.zendavel.koimeeter.dialog.LoadingDialog
import com.theartofdev.edmodo.cropper.CropImage
import databinding.FragmentCreateKoiCodeBinding
import common.showMessage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.contacts.AppPreferences
import login.CreateKoiCodeViewModel

class CreateKoiCodeFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws if called outside
     * that window.
     */
    private var binding: FragmentCreateKoiCodeBinding? = null
    private val viewModel: CreateKoiCodeViewModel by viewModel()
    private var navController: NavController? = null
    /**
     * True once a cropped avatar is set; showPhotoOptions reads it to decide whether the delete
     * option appears.
     */
    private var hasPhoto = false
    /**
     * Target file handed to the camera app; it is saved in onSaveInstanceState so
     * onTakePhotoResult can still crop it if the fragment is recreated while the camera is open.
     */
    private lateinit var takePictureUri: Uri
    /**
     * Blocks repeated Next taps from requesting the token twice; onSaveSuccess(true) and
     * onSaveError clear it.
     */
    private var isSubmitting = false

    private lateinit var pickPhotoContract: ActivityResultContract<Uri, Uri?>
    private lateinit var pickPhotoCallback: ActivityResultCallback<Uri?>
    private lateinit var pickPhotoLauncher: ActivityResultLauncher<Uri>
    private lateinit var takePhotoLauncher: ActivityResultLauncher<Uri>
    private lateinit var requestCameraPermission: ActivityResultLauncher<String>
    private var loadingDialog: LoadingDialog? = null

    private fun getBinding(): FragmentCreateKoiCodeBinding {
        return binding!!
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes items added by other menus so this screen shows only the Next item.
        menu.clear()
        inflater.inflate(R.menu.menu_next, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        binding = FragmentCreateKoiCodeBinding.inflate(inflater, container, false)
        getBinding().setViewModel(viewModel)
        navController = findNavController()
        viewModel.getAccountInfo()
        setupClickListeners()
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::takePictureUri.isInitialized) {
            outState.putParcelable(KEY_TAKE_PICTURE_URI, takePictureUri)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next_item) {
            // An empty or whitespace-only name only sets an error on the input, and nothing is
            // submitted.
            if (viewModel.displayName.value.isNullOrEmpty() || viewModel.displayName.value.isNullOrBlank()) {
                getBinding().nameInput.error = getString(R.string.setup_specify_name)
            } else {
                // The flag stays set until the view model reports success or an error, so taps
                // made while waiting are ignored.
                if(!isSubmitting) {
                    isSubmitting = true
                    viewModel.requestFcmToken()
                }
            }
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the camera target before any result callback can read it.
        savedInstanceState?.getParcelable<Uri>(KEY_TAKE_PICTURE_URI)?.let { takePictureUri = it }
        getBinding().lifecycleOwner = this
        // Observing with viewLifecycleOwner drops these observers with the view and adds them
        // again when the view is recreated.
        viewModel.bound.observe(viewLifecycleOwner) { success -> onSaveSuccess(success) }
        viewModel.errorMessage.observe(viewLifecycleOwner) { message -> onSaveError(message) }
        viewModel.loading.observe(viewLifecycleOwner) { loading -> onLoadingChanged(loading) }

        pickPhotoContract = PickPhotoContract()
        pickPhotoCallback = ActivityResultCallback { result: Uri? -> onPickPhotoResult(result) }
        // The contract ignores the URI passed to launch and always opens the image gallery; a
        // picked image is passed to startCrop.
        pickPhotoLauncher = registerForActivityResult(pickPhotoContract, pickPhotoCallback)
        takePhotoLauncher =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { success -> onTakePhotoResult(success) }
        // Reached only when the permission is neither granted nor needs a rationale; on grant it
        // follows the same camera path as the menu handler.
        requestCameraPermission =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    // 權限已獲得，處理拍照功能
                    val photoFile: File = createImageFile()
                    // The authority is the package name plus .provider, so it has to match the
                    // FileProvider declared for the app.
                    val takePicUri = FileProvider.getUriForFile(
                        requireContext(),
                        requireActivity().applicationContext.packageName + ".provider",
                        photoFile
                    )
                    takePictureUri = takePicUri
                    takePhotoLauncher.launch(takePicUri)
                } else {
                    // 權限被拒絕，顯示提示
                    showCameraPermissionMessage()
                }
            }
    }

    private fun setupClickListeners() {
        getBinding().photoButton.setOnClickListener { showPhotoOptions(it) }
    }

    /**
     * Positions follow the list built in showPhotoOptions: 0 is camera, 1 is gallery, and 2 is
     * delete, which exists only while hasPhoto is true.
     */
    private val bottomMenuListener = object : BottomMenuDialog.ItemClickListener {
        override fun onItemClick(position: Int, itemText: String) {
            if (position == 0) {
                // take photo
                when {
                    // There are three cases: an already granted permission launches the camera at
                    // once, a needed rationale only shows a message, and otherwise the system
                    // permission request runs.
                    ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED -> {
                        // 權限已獲得，處理拍照功能
                        val photoFile: File = createImageFile()
                        val takePicUri = FileProvider.getUriForFile(
                            requireContext(),
                            requireActivity().applicationContext.packageName + ".provider",
                            photoFile
                        )
                        takePictureUri = takePicUri
                        takePhotoLauncher.launch(takePicUri)
                    }

                    shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) -> {
                        // 權限被拒絕，顯示提示信息
                        showCameraPermissionMessage()
                    }

                    else -> {
                        // 請求權限
                        requestCameraPermission.launch(Manifest.permission.CAMERA)
                    }
                }
            } else if (position == 1) {
                // pick photo
                pickPhotoLauncher.launch(ContactsContract.Contacts.CONTENT_URI)
            } else if (position == 2) {
                // 明確清除頭像
                getBinding().avatarImage.setImageResource(R.drawable.ic_contacts_default)
                // With hasPhoto reset, the next menu leaves out the delete option.
                hasPhoto = false
                viewModel.avatarUri.setValue(null)
            }
        }
    }

    private fun showPhotoOptions(anchor: View) {
        val funs =
            mutableListOf(getString(R.string.setup_camera), getString(R.string.setup_photo))
        // Delete is added last, so it sits at position 2 only when a photo exists.
        if (hasPhoto)
            funs.add(getString(R.string.setup_delete))

        BottomMenuDialog.Builder()
            .setItems(funs)
            .setEnabled(true)
            .setListener(bottomMenuListener)
            .show(parentFragmentManager)

    }

    @SuppressLint("SimpleDateFormat")
    private fun createImageFile(): File {
        // Gives names such as JPEG_ plus the yyyyMMdd_HHmmss time, an underscore, a random part
        // from createTempFile and .jpg, so two photos in the same second still get different
        // files.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // externalCacheDir can be null when external storage is unavailable, and createTempFile
        // then falls back to the default temporary directory.
        val storageDir: File? = requireActivity().externalCacheDir


        return File.createTempFile(
            "JPEG_${timeStamp}_",  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
    }

    /**
     * Registered as a field initializer, so the launcher exists from construction onward.
     */
    private val cropImageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    val cropResult = CropImage.getActivityResult(data)
                    // Only a successful crop that returns data sets hasPhoto and the avatar; a
                    // cancelled crop keeps the previous avatar.
                    hasPhoto = true
                    loadPreview(cropResult.uri)
                    viewModel.avatarUri.setValue(cropResult.uri)
                }
            }
        }

    private fun startCrop(source: Uri) {
        // Requests a 256 by 256 output with a 1:1 starting ratio; setFixAspectRatio(false) still
        // lets the user change the crop ratio.
        val intent: Intent? = CropImage.activity(source)
            .setRequestedSize(256, 256)
            .setAspectRatio(1, 1)
            .setFixAspectRatio(false)
            .getIntent(requireContext())
        cropImageLauncher.launch(intent)
    }

    private fun loadPreview(uri: Uri) {
        Glide.with(requireContext())
            .load(uri)
            .into(getBinding().avatarImage)
    }

    private fun onSaveSuccess(success: Boolean) {
        if (success) {
            isSubmitting = false
            // The existing Koin scope is closed and deleted, and then a USER_SCOPE scope keyed by
            // the stored koiCode is created before MainActivity starts and this activity finishes.
            getKoin().getScope("").close()
            getKoin().deleteScope("")
            val appPreferences = AppPreferences.getInstance(requireContext())
            getKoin().createScope(appPreferences.koiCode, named("USER_SCOPE"))
            requireActivity().startActivity(Intent(requireContext(), MainActivity::class.java))
            requireActivity().finish()
        }
    }

    private fun onSaveError(errorMessage: String) {
        isSubmitting = false
        showMessage(errorMessage)
    }

    private fun onLoadingChanged(isShow: Boolean) {
        if (isShow) {
            // One dialog is reused while loading is true; the isAdded check stops repeated true
            // values from showing it a second time.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog()
            }
            if (loadingDialog?.isAdded != true) {
                loadingDialog?.show(parentFragmentManager, "loading")
            }
        } else {
            // Dismissed even while its show is still pending, as in the other screens.
            if (loadingDialog != null) {
                loadingDialog?.dismiss()
                // Dropping the reference makes the next loading start create a fresh dialog.
                loadingDialog = null
            }
        }
    }

    private fun onPickPhotoResult(result: Uri?) {
        if (result != null) {
            startCrop(result)
        }
    }

    private fun onTakePhotoResult(success: Boolean) {
        if (success) {
            // Crops the file prepared before the camera launched, since TakePicture reports only
            // success and no URI.
            startCrop(takePictureUri)
        }
    }

    private fun showCameraPermissionMessage() {
        val message: String = getString(R.string.permission_msg_request_camera)
        showMessage(message)
    }

    companion object {
        /**
         * Bundle key under which takePictureUri survives recreation.
         */
        private const val KEY_TAKE_PICTURE_URI = "take_picture_uri"
    }
}
