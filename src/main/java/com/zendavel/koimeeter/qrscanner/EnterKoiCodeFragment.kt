/*
 * Lets the user type a code, checks its length, asks the view model to search for it and shows the
 * found contact or the outcome. Input reaches submitKoiCode through the keyboard search action or
 * an Enter key press. Results come back through LiveData: the search result fills
 * binding.contacts, message strings choose an error hint or a dialog, and a true add flag shows a
 * success dialog naming that contact. The error text colour is reset whenever the input changes.
 */
package com.zendavel.koimeeter.qrscanner

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.remote.models.toContacts
import common.AvatarHolder
import common.DialogHelper
import app.binding.FragmentEnterKoicodeBinding
import qrscanner.EnterKoiCodeViewModel
import logging.Logger
import org.koin.androidx.viewmodel.ext.android.viewModel

class EnterKoiCodeFragment : Fragment() {

    private val viewModel: EnterKoiCodeViewModel by viewModel()

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: FragmentEnterKoicodeBinding? = null
    private var navController: NavController? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEnterKoicodeBinding.inflate(inflater, container, false).also {
            it.lifecycleOwner = this
            it.viewModel = viewModel
            // The click handler is shared from AvatarHolder rather than built per fragment.
            it.clickHandler = AvatarHolder.clickHandler
        }
        navController = findNavController()
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fires only for the search action; submitKoiCode repeats the null check itself.
        binding!!.editKoicode.setOnSearchButtonClick {
            if (viewModel.koiCodeInput.value != null) {
                submitKoiCode()
            }
        }
        // Only ACTION_DOWN of Enter submits, so one press sends one search; returning true
        // consumes it, while other keys return false and keep their default handling.
        binding!!.editKoicode.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                submitKoiCode()
                return@setOnKeyListener true
            }
            false
        }
        // Search Result
        viewModel.searchResultLiveData.observe(viewLifecycleOwner, {
            // The later "Already exists" and success messages read displayName from the contacts
            // set here.
            binding!!.contacts = it.toContacts()
        })

        // Observe the keyCodeInput to enable/disable the error hint and text color
        // when the user starts to input it again
        viewModel.koiCodeInput.observe(viewLifecycleOwner, {
            // Any change to the input restores the normal colour; the error text on editKoicode is
            // left as it is.
            binding!!.textEnterAction.setTextColor(
                resources.getColor(
                    R.color.search_koicode_text_color,
                    null
                )
            )
        })

        viewModel.messageLiveData.observe(viewLifecycleOwner, { message ->
            Logger.log(message.toString())
            // Messages are matched as exact strings; any other message is only logged.
            when(message) {
                "No Internet" -> {
                    DialogHelper.showMessage(
                        this,
                        getString(R.string.dialog_msg_no_network),
                        false,
                        getString(R.string.dialog_msg_notice_title)
                    )
                }
                "Already exists" -> {
                    binding!!.textEnterAction.setTextColor(
                        resources.getColor(R.color.edit_text_error_color, null)
                    )
                    // Expects the search result to have set binding.contacts already, since its
                    // displayName is read with `!!`.
                    binding!!.editKoicode.error = getString(R.string.has_been_added_contact, binding!!.contacts!!.displayName)
                }
                "Not found user" -> {
                    binding!!.textEnterAction.setTextColor(
                        resources.getColor(R.color.edit_text_error_color, null)
                    )
                    binding!!.editKoicode.error = getString(R.string.scan_invalid_koicode)
                }
                "Add self" -> {
                    DialogHelper.showMessage(
                        this,
                        getString(R.string.scan_msg_unable_set)
                    )
                }
            }
        })

        viewModel.addSucceededLiveData.observe(viewLifecycleOwner, { flag ->
            if (flag) {
               // Only a true flag shows the dialog; false does nothing.
               DialogHelper.showMessage(
                   this,
                   getString(R.string.scan_add_success, binding!!.contacts?.displayName!!)
               )
            }
        })

    }

    private fun submitKoiCode() {
        (requireActivity() as? MainActivity)?.hideKeyboard()
        val koiCodeInput = viewModel.koiCodeInput.value
        if (koiCodeInput != null) {
            // A 7-character input such as "ABC1234" shows the invalid hint and no search runs; 8
            // or more characters go to searchDevice.
            if (koiCodeInput.length < 8) {
                binding!!.textEnterAction.setTextColor(
                    resources.getColor(R.color.edit_text_error_color, null)
                )
                binding!!.editKoicode.error = getString(R.string.search_koicode_invalid_hint)
            } else {
                viewModel.searchDevice(viewModel.koiCodeInput.value!!)
            }
        }
    }

}

/**
 * Runs action when the keyboard's search key is pressed (the field's imeOptions is actionSearch).
 */
private fun EditText.setOnSearchButtonClick(action: () -> Unit) =
    setOnEditorActionListener { _, actionId, _ ->
        (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) action() }
    }
