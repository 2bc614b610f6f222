/*
 * Shows the app version and hides a developer mode switch behind five taps on the image. Taps
 * before the fifth show countdown toasts. The fifth opens a confirmation dialog whose positive
 * button flips AppPreferences.devMode, which FeedbackFragment reads to decide whether to show its
 * send_mail item.
 */
package com.zendavel.koimeeter.settings

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.binding.FragmentInfoBinding
import app.contacts.AppPreferences
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.dialog.MessageDialog

class InfoFragment : Fragment() {

    private var _binding: FragmentInfoBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.versionText.text = "1.3.1.1"
        // A new listener is created with each view, so the tap count restarts when the view is
        // recreated.
        binding.imageView.setOnClickListener(DeveloperModeClickListener(requireContext()))
    }

    /**
     * Declared inner so it can call getString and reach the enclosing fragment's
     * parentFragmentManager.
     */
    private inner class DeveloperModeClickListener(private val context: Context) :
        View.OnClickListener {
        private val maxClicks: Int = 5
        private var remainingClicks: Int = maxClicks
        private var toast: Toast? = null

        override fun onClick(v: View) {
            val preferences = AppPreferences.getInstance(context)
            // Read on every tap so the dialog and toast text match the current setting.
            val isDevMode = preferences.devMode

            // Cancelling the previous countdown toast keeps rapid taps from queueing several
            // toasts.
            toast?.cancel()
            if (remainingClicks > 0) {
                // Counting down from 5: taps one to four leave 4, 3, 2 and 1 and show text such as
                // "4 more click to enable developer mode!". The fifth tap reaches 0 and opens the
                // dialog.
                remainingClicks--
                if (remainingClicks == 0) {
                    val title = if (isDevMode) "Disable developer mode?" else "Enable developer mode?"
                    val alert =
                        if (isDevMode) "Developer mode disabled!" else "Developer mode enabled!"
                    MessageDialog.Builder()
                        .setCancelable(true)
                        .setMessage(title)
                        .setNegativeButton(getString(R.string.meetersettings_close))
                        .setPositiveButton(getString(R.string.scan_confirm)) { _: DialogInterface?, _: Int ->
                            val dev = !isDevMode
                            // Writes the inverse of the value read at tap time, even if the
                            // setting changed while the dialog was open.
                            preferences.devMode = dev
                            Toast.makeText(
                                context.applicationContext,
                                alert,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                        .show(parentFragmentManager)
                    // The reset happens whether or not the user confirms, so closing the dialog
                    // also means five more taps.
                    remainingClicks = maxClicks
                } else if (remainingClicks < maxClicks) {
                    val notice = "${remainingClicks}${
                        if (isDevMode)
                            " more click to disable developer mode!"
                        else " more click to enable developer mode!"
                    }"
                    toast = Toast.makeText(context.applicationContext, notice, Toast.LENGTH_SHORT)
                    toast!!.show()
                }
            }
        }
    }
}
