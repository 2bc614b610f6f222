/*
 * Runs the feedback screen, where the user fills a form bound to FeedbackViewModel and submits it
 * from the options menu. When devMode is on, a second menu item mails a log file through a share
 * chooser. On view creation the view model loads account, country, time zone and model data. Its
 * LiveData then drive a loading dialog, status messages and the success path. A successful submit
 * shows a message, and closing that message navigates back up.
 */
package com.zendavel.koimeeter.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.binding.FeedbackFragmentBinding
import app.connectivity.FeedbackViewModel
import app.contacts.AppPreferences
import common.EventObserver
import common.showMessage
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.dialog.LoadingDialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class FeedbackFragment : Fragment() {

    private val viewModel: FeedbackViewModel by viewModel()

    private var _binding: FeedbackFragmentBinding? = null

    private val binding: FeedbackFragmentBinding
        get() = _binding!!

    private lateinit var navController: NavController

    private var loadingDialog: LoadingDialog? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first leaves only menu_send's items, whatever the host or other fragments
        // added.
        menu.clear()
        inflater.inflate(R.menu.menu_send, menu)
        val sendMailItem = menu.findItem(R.id.send_mail)
        // send_mail is shown only while devMode is set, which the InfoFragment toggle controls.
        sendMailItem.isVisible = AppPreferences.getInstance(requireContext()).devMode
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call the framework does not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true)
        _binding = FeedbackFragmentBinding.inflate(inflater, container, false)
            .apply {
                setViewModel(this@FeedbackFragment.viewModel)
                lifecycleOwner = this@FeedbackFragment
            }
        navController = NavHostFragment.findNavController(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.fetchAccountInfo()
        viewModel.fetchCountryList()
        viewModel.fetchTimeZoneList()
        viewModel.fetchModelList()
        // submitSuccessLive serves as a loading flag here: true shows the dialog and false
        // dismisses it.
        viewModel.submitSuccessLive.observe(viewLifecycleOwner, this::onLoadingChanged)
        viewModel.statusMessageLive.observe(viewLifecycleOwner, EventObserver { message: String ->
            showMessage(message)
        })
        viewModel.submitSuccessEvent.observe(viewLifecycleOwner, this::onSendSuccess)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.send_item -> {
                if (viewModel.validateInput()) {
                    viewModel.createCase()
                }
            }
            R.id.send_mail -> {
                // Each tap calls fetchLogFile again and attaches a new observer, tied to the view
                // lifecycle, to the LiveData it returns.
                viewModel.fetchLogFile().observe(viewLifecycleOwner, EventObserver { file: File ->
                    sendFeedbackEmail(requireContext(), file)
                })
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * A false value with no dialog does nothing. After dismissal the reference is dropped, so the
     * next true value creates a new LoadingDialog.
     */
    private fun onLoadingChanged(show: Boolean) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog()
            }
            loadingDialog?.show(parentFragmentManager, "loading")
        } else if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Only a true value leads anywhere. Navigation happens when the user closes the message, not
     * when it appears.
     */
    private fun onSendSuccess(success: Boolean) {
        if (!success) {
            return
        }

        showMessage(
            getString(R.string.meetersettings_feedback_message),
            false,
            dismissListener = this::onSuccessDialogClosed
        )
    }

    private fun onSuccessDialogClosed(dialog: DialogInterface, which: Int) {
        navController.navigateUp()
    }

    private fun sendFeedbackEmail(context: Context, file: File) {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException. The grant flags let the chosen mail app open the content URI.
        val uri = FileProvider.getUriForFile(context, "com.zendavel.koimeeter.provider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@vendor.example"))
            putExtra(Intent.EXTRA_SUBJECT, buildFeedbackSubject(context))
            putExtra(Intent.EXTRA_TEXT, buildFeedbackBody(context))
        }
        startActivity(Intent.createChooser(intent, context.getString(R.string.report_choosing)))
    }

    /**
     * Reads binding, so it must run while the view exists; the send_mail observer is tied to
     * viewLifecycleOwner, which keeps that true. The result is one bracketed header with app label
     * and version, manufacturer and model, and Android release, then a newline and the typed
     * message.
     */
    private fun buildFeedbackBody(context: Context): String {
        // labelRes is 0 when the app label is not a string resource, and getString then throws.
        val productName = context.getString(context.applicationInfo.labelRes)
        val builder = StringBuilder()
        builder.append("[$productName Version: 1.3.1.1]")
            .append("[Device Information: ${Build.MANUFACTURER} ${Build.MODEL}]")
            .append("[Android Version: ${Build.VERSION.RELEASE}]".trimIndent())
            .append("\n")
            .append(binding.messageInput.text)
        return builder.toString()
    }

    private fun buildFeedbackSubject(context: Context): String {
        // Uses the default locale and time zone. Z appends the numeric offset, so the subject
        // reads "<label> Android - Feedback [ <date time> <offset>]".
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z")
        val productName = context.getString(context.applicationInfo.labelRes)
        val date = format.format(Date())
        return "$productName Android - Feedback [ $date]"
    }

    companion object
}
