/*
 * Runs the dialpad screen. It binds one view model to the layout and its keypad and header, turns
 * keypad clicks into key presses on the number input, and starts a device search from the call or
 * add-to-contact button. When the search result arrives, the addToContactMode flag, set by
 * whichever button started the search, decides whether to open the user info dialog or hand the
 * result to the activity. A one-time layout check decides nested scrolling, and a loading dialog
 * follows the existence status events.
 */
package com.zendavel.koimeeter.main

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.remote.models.toCalleeData
import com.zendavel.koimeeter.dialog.LoadingDialog
import common.EventObserver
import common.showMessage
import app.binding.FragmentDialpadBinding
import app.main2.DialpadFragmentDirections
import app.main2.DialpadViewModel
import logging.Logger
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import org.koin.androidx.viewmodel.ext.android.viewModel

class DialpadFragment : BaseFragment() {

    private var binding: FragmentDialpadBinding? = null
    private val viewModel by viewModel<DialpadViewModel>()

    private lateinit var navController: NavController
    /**
     * Written only by the call and add-to-contact clicks and read by the result observer. It is
     * reset to false after each result.
     */
    private var addToContactMode = false
    private var loadingDialog: LoadingDialog? = null

    private lateinit var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private fun setupGlobalLayoutListener() {
        // Wraps the method in a listener object so the same instance can be removed later.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { this.onGlobalLayout() }
        requireBinding().nestedScrollView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun onGlobalLayout() {
        // Remove the listener to ensure it's called only once
        requireBinding().nestedScrollView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        // Example: a scroll view 1000 tall with a 200 header gives scrollSpace 800. Against a root
        // 900 tall with 16+16 padding (932), 800 < 932 is true, so nested scrolling is enabled.
        val dialpadShouldBeScrollable = isContentShort()
        ViewCompat.setNestedScrollingEnabled(requireBinding().nestedScrollView, dialpadShouldBeScrollable)
    }

    // Condition to check the status to decide enabling or disabling scrolling:
    // nestedScrollView.height - headerLayout.height < rootLayout.height + nestedScrollView.paddingTop + nestedScrollView.paddingBottom
    private fun isContentShort(): Boolean {
        val nestedScrollView = requireBinding().nestedScrollView
        val rootSpace = requireBinding().rootLayout.height
        val marginSpace = requireBinding().headerLayout.height
        val scrollSpace = nestedScrollView.height - marginSpace
        val restSpace = nestedScrollView.paddingTop + nestedScrollView.paddingBottom
        return ((scrollSpace < rootSpace + restSpace))
    }

    /**
     * Throws if called before onCreateView or after onDestroyView clears the binding.
     */
    private fun requireBinding() = binding!!

    private fun sendKeyPress(keyCode: Int) {
        // Only a down event is sent, straight to the input. The input edits its text at the cursor
        // as a hardware key would.
        val event = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
        requireBinding().numberInput.onKeyDown(keyCode, event)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDialpadBinding.inflate(inflater, container, false)
        requireBinding().run {
            // Lets the layout's data-binding expressions observe LiveData while the fragment is
            // alive.
            lifecycleOwner = this@DialpadFragment
            baseViewModel = this@DialpadFragment.viewModel
            viewModel = this@DialpadFragment.viewModel
            keypadBinding.viewModel = viewModel
            headerBinding.viewModel = viewModel
        }

        // Kept for the result observer, which navigates when add-to-contact mode is on.
        navController = findNavController()

        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree. Any later requireBinding call will throw.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before the first layout, so the check runs once view heights are known.
        setupGlobalLayoutListener()

        viewModel.deviceResultLive.observe(viewLifecycleOwner, EventObserver { result ->
            if (addToContactMode) {
                navController.navigate(DialpadFragmentDirections.actionToUserInfoDialog(result))
            } else {
                dispatchToActivity(result.toCalleeData())
            }
            // Cleared after either branch, so a later search defaults to dispatching unless
            // add-to-contact is pressed again.
            addToContactMode = false
        })

        viewModel.searchStatusLive.observe(viewLifecycleOwner, EventObserver { errorCode ->
            Logger.log("ApiErrorCode = ${errorCode}")
            // Error code 9999 shows the no-network message with a title. Any other code shows the
            // invalid-code message.
            if (9999 == errorCode) {
                showMessage(
                    getString(R.string.dialog_msg_no_network),
                    false,
                    getString(R.string.dialog_msg_notice_title),
                )
            } else {
                showMessage(
                    getString(R.string.scan_invalid_koicode),
                )
            }
        })

        // The dialog is created once and reused while loading. It is dismissed when loading
        // ends, even if its show is still pending, then cleared so the next load creates a new one.
        viewModel.existsStatusLive.observe(viewLifecycleOwner, EventObserver { loading ->
            if (loading) {
                if (loadingDialog == null) loadingDialog = LoadingDialog()
                // A true event always calls show on the same instance while it exists.
                loadingDialog?.show(parentFragmentManager, "loading")
            } else if (loadingDialog != null) {
                loadingDialog!!.dismiss()
                loadingDialog = null
            }
        })

        viewModel.clickedViewIds.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                R.id.btn_del -> {
                    sendKeyPress(KeyEvent.KEYCODE_DEL)
                    // Keep the cursor at the end of the input
                    requireBinding().numberInput.setSelection(requireBinding().numberInput.length())
                }

                R.id.btn_digit1 -> sendKeyPress(KeyEvent.KEYCODE_1)
                R.id.btn_digit2 -> sendKeyPress(KeyEvent.KEYCODE_2)
                R.id.btn_digit3 -> sendKeyPress(KeyEvent.KEYCODE_3)
                R.id.btn_digit4 -> sendKeyPress(KeyEvent.KEYCODE_4)
                R.id.btn_digit5 -> sendKeyPress(KeyEvent.KEYCODE_5)
                R.id.btn_digit6 -> sendKeyPress(KeyEvent.KEYCODE_6)
                R.id.btn_digit7 -> sendKeyPress(KeyEvent.KEYCODE_7)
                R.id.btn_digit8 -> sendKeyPress(KeyEvent.KEYCODE_8)
                R.id.btn_digit9 -> sendKeyPress(KeyEvent.KEYCODE_9)
                R.id.btn_digit0 -> sendKeyPress(KeyEvent.KEYCODE_0)

                R.id.btn_call -> {
                    addToContactMode = false
                    // A null code ends the handler silently.
                    val koiCode = viewModel.koiCode.value ?: return@EventObserver
                    // An 8-character code starts a search. A 7-character code shows the
                    // invalid-code message.
                    if (koiCode.length > 7) {
                        viewModel.searchDevice(koiCode)
                    } else {
                        showMessage(
                            getString(R.string.scan_invalid_koicode),
                        )
                    }
                }

                R.id.btn_add_to_contact -> {
                    addToContactMode = true
                    val koiCode = viewModel.koiCode.value ?: return@EventObserver
                    // Unlike the call button, this searches with no length check.
                    viewModel.searchDevice(koiCode)
                }
            }
        })
    }

}
