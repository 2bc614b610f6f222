/*
 * Hosts behaviour shared by fragments: when a subclass has set baseViewModel, each new preferences
 * event opens a QR code dialog showing the user's display name, code and avatar. It also lets
 * fragments forward a call request to the host activity.
 */
package com.zendavel.koimeeter.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import model.CalleeData
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.dialog.QRCodeDialog
import common.EventObserver
import app.main2.PrefViewModel
import app.contacts.AppPreferences

open class BaseFragment: Fragment() {
	protected lateinit var baseViewModel: PrefViewModel

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Subclasses must assign baseViewModel before this runs; otherwise no observer is
		// registered and the dialog never appears.
		if (::baseViewModel.isInitialized) {
			baseViewModel.resultData.observe(viewLifecycleOwner, EventObserver { prefs: AppPreferences ->
				val fm = parentFragmentManager
				QRCodeDialog.QRCodeDialogBuilder()
					.setText(prefs.displayName)
					.setDeviceCode(prefs.koiCode)
					.setAvatar(prefs.avatarGlobalUrl)
					.show(fm)
			})
		}
	}

	protected fun dispatchToActivity(callee: CalleeData) {
		// The safe cast makes this a no-op under any other activity, while requireActivity still
		// throws if the fragment is detached.
		val activity: MainActivity? = requireActivity() as? MainActivity
		activity?.startCall(callee)
	}
}
