/*
 * Inflates the settings layout with its view model bound. The switches read and write
 * AdvancedSettingViewModel through data binding, so the fragment needs no handlers of its own.
 */
package com.zendavel.koimeeter.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.FragmentAdvancedSettingBinding
import app.connectivity.AdvancedSettingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The crash-report and ringtone switches; AdvancedSettingViewModel stores each change in
 * AppPreferences at once.
 */
class AdvancedSettingFragment : Fragment() {

    private val viewModel: AdvancedSettingViewModel by viewModel()

    private var _binding: FragmentAdvancedSettingBinding? = null

    private val binding: FragmentAdvancedSettingBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAdvancedSettingBinding.inflate(inflater, container, false).apply {
            setViewModel(this@AdvancedSettingFragment.viewModel)
            // The fragment itself is the lifecycle owner, not viewLifecycleOwner, so bound
            // LiveData is observed for the fragment's whole life rather than each view's.
            lifecycleOwner = this@AdvancedSettingFragment
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
