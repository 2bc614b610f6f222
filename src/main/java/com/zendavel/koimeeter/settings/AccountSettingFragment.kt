/*
 * Loads the account into AccountSettingViewModel each time the view is created and binds the
 * layout to it, so the typed name and avatarUrl live in the view model. A new avatar goes through
 * pickPhotoLauncher, then cropLauncher, then onCropResult, which writes avatarUrl. The Next item
 * checks the name and calls updateAccountInfo. The view model's loading, errorMessage and
 * updateSuccess then drive a loading dialog, a message and the return to the previous screen.
 */
package com.zendavel.koimeeter.settings

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.binding.FragmentAccountSettingBinding
import app.connectivity.AccountSettingViewModel
import com.theartofdev.edmodo.cropper.CropImage
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.dialog.LoadingDialog
import common.sendResult
import common.showMessage
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * My display name and avatar. The name is typed into the first field; the camera button picks a
 * new photo or removes the current one. Next saves both on the server, and on success the screen
 * below (HistoryFragment) gets "account_updated" and refreshes the header.
 */
class AccountSettingFragment : Fragment() {

    private val viewModel: AccountSettingViewModel by viewModel()

    private var _binding: FragmentAccountSettingBinding? = null

    private val binding: FragmentAccountSettingBinding
        get() = _binding!!

    private lateinit var navController: NavController

    private var loadingDialog: LoadingDialog? = null

    /**
     * Both launchers are registered as fields, during construction, because
     * registerForActivityResult has to be called before the fragment is created. This lambda reads
     * cropLauncher only when a photo comes back, after both fields are set. A cancelled pick gives
     * a null uri and does nothing.
     */
    private val pickPhotoLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let {
                // A fixed 1:1 aspect ratio with a requested 512 by 512 output gives a square
                // avatar.
                cropLauncher.launch(
                    CropImage.activity(it).setRequestedSize(512, 512).setAspectRatio(1, 1)
                        .setFixAspectRatio(true).getIntent(requireContext())
                )
            }
        }

    private val cropLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this::onCropResult)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing drops items that the activity or other fragments added, so only the Next item
        // from menu_next shows.
        menu.clear()
        inflater.inflate(R.menu.menu_next, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, neither onCreateOptionsMenu nor onOptionsItemSelected is called for this
        // fragment.
        setHasOptionsMenu(true)
        _binding = FragmentAccountSettingBinding.inflate(inflater, container, false).apply {
            setViewModel(this@AccountSettingFragment.viewModel)
            // With viewLifecycleOwner, the bound LiveData stops updating when the view is
            // destroyed, while the fragment and its view model live on.
            lifecycleOwner = viewLifecycleOwner
        }
        navController = NavHostFragment.findNavController(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on each view creation, so coming back to this screen reloads the account from the
        // server.
        viewModel.getAccountInfo()
        binding.actionButton.setOnClickListener { onAvatarClick() }
        viewModel.loading.observe(viewLifecycleOwner, this::onLoadingChanged)
        viewModel.errorMessage.observe(viewLifecycleOwner) { message: String? ->
            message?.let { showMessage(it) }
        }
        viewModel.updateSuccess.observe(viewLifecycleOwner, this::onUpdated)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next_item) {
            return super.onOptionsItemSelected(item)
        }
        // updateAccountInfo sends the name as it is, so an empty one is stopped here.
        if (viewModel.deviceName.value.isNullOrBlank()) {
            binding.inputOne.error = getString(R.string.setup_specify_name)
        } else {
            viewModel.updateAccountInfo()
        }
        // The item is consumed even when the name is refused.
        return true
    }

    /**
     * Choose a photo, or delete the current one: a null avatarUrl is sent as a removal.
     */
    private fun onAvatarClick() {
        val items = arrayOf(getString(R.string.setup_photo), getString(R.string.setup_delete))
        AlertDialog.Builder(requireContext())
            .setItems(items) { _, which ->
                when (which) {
                    // which is the index into items: 0 is the photo entry, and any other index is
                    // the delete entry.
                    0 -> pickPhotoLauncher.launch("image/*")
                    else -> viewModel.avatarUrl.value = null
                }
            }
            .show()
    }

    /**
     * The cropped image is a file Uri; updateAvatar uploads any avatarUrl that is not http.
     */
    private fun onCropResult(result: ActivityResult) {
        val data = result.data
        // A cancelled crop or missing data leaves avatarUrl as it was.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            CropImage.getActivityResult(data).uri?.let {
                viewModel.avatarUrl.value = it.toString()
            }
        }
    }

    private fun onLoadingChanged(show: Boolean) {
        if (show) {
            // The dialog is dropped when loading turns false, so the next true creates a fresh
            // one.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog()
            }
            loadingDialog?.show(parentFragmentManager, "loading")
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    private fun onUpdated(success: Boolean) {
        // Only true leaves the screen; false keeps the user here to try again.
        if (success) {
            sendResult("account_updated")
            navController.navigateUp()
        }
    }
}
