/*
 * Lets the user edit a contact's name and goes back once the change has been saved. The contact
 * from the navigation arguments is passed to Koin as the parameter when CustomizeNameViewModel is
 * first resolved. The view model and AvatarHolder are then bound into ContactFieldsBinding.
 * Choosing the next menu item checks customizeNameLive and, when it holds text, observes the
 * LiveData returned by updateCustomizeName to decide whether to navigate up.
 */
package com.zendavel.koimeeter.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavArgsLazy
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.binding.ContactFieldsBinding
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.R
import common.AvatarHolder
import app.main2.CustomizeNameFragmentArgs
import app.main2.CustomizeNameViewModel
import org.koin.core.parameter.parametersOf

class CustomizeNameFragment : BaseFragment() {

    /**
     * The navigation arguments. Their contact is the parameter for the shared view model.
     */
    private val args: CustomizeNameFragmentArgs by NavArgsLazy(
        CustomizeNameFragmentArgs::class,
        CustomizeNameArgumentsProvider(this)
    )

    private var binding: ContactFieldsBinding? = null
    private val requireBinding get() = binding!!

    private lateinit var navController: NavController

    /**
     * Resolved on first access in onCreateView; LazyThreadSafetyMode.NONE skips synchronization,
     * so it must only be read from one thread.
     */
    private val viewModel: CustomizeNameViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        CustomizeNameViewModelResolver(this, null, CustomizeNameViewModelStoreProvider(this)) {
            parametersOf(args.contacts)
        }
    )

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing removes earlier items before menu_next is inflated.
        menu.clear()
        inflater.inflate(R.menu.menu_next, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = ContactFieldsBinding.inflate(inflater, container, false)
        requireBinding.viewModel = viewModel
        requireBinding.builder = AvatarHolder
        requireBinding.lifecycleOwner = this

        //set navController fragment
        navController = findNavController()

        setHasOptionsMenu(true)

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        val activity = requireActivity() as? MainActivity
        activity?.hideKeyboard()

        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem) = item.itemId.let {
        if (it == R.id.next_item) {
            val name = viewModel.customizeNameLive.value
            // isNullOrEmpty catches null and "", and isBlank catches whitespace such as "  "; each
            // of these shows the field error instead of saving.
            if (name.isNullOrEmpty() || name.isBlank()) {
                requireBinding.nameField.error = getString(R.string.setup_specify_name)
            } else {
                // Observing with viewLifecycleOwner stops delivery of results once the view is
                // destroyed.
                viewModel.updateCustomizeName().observe(
                    viewLifecycleOwner,
                    { isSuccess -> navigateBack(isSuccess) }
                )
            }
            // Returns true to mark the item as handled, even when the name was rejected.
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun navigateBack(isSuccess: Boolean?) {
        // A false or null result keeps the user on this screen.
        if (isSuccess == true) {
            navController.navigateUp()
        }
    }
}
