/*
 * Shows a searchable list of contacts passed in through navigation arguments and hands the picked
 * contact to the activity. onCreateView reads the arguments, fills ContactsSearchAdapter with the
 * full list, and wires the click and empty-list callbacks. onCreateOptionsMenu then styles the
 * toolbar SearchView and sends each query change to the adapter's filter. The unfiltered list in
 * contactsList is the base that every filter pass and the close button start from. onResume
 * restyles the activity toolbar, and onDestroyView detaches the adapter before dropping the
 * binding.
 */
package com.zendavel.koimeeter.main

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.NavArgsLazy
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.transition.TransitionInflater
import app.binding.FragmentContactsSearchBinding
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.local.models.toCalleeData
import common.sendResult
import app.main2.ContactsSearchAdapter
import app.main2.ContactsSearchFragmentArgs

class ContactsSearchFragment : BaseFragment() {

    /**
     * The navigation arguments, read from the argument bundle on first access.
     */
    private val args: ContactsSearchFragmentArgs by NavArgsLazy(
        ContactsSearchFragmentArgs::class,
        ContactsSearchArgumentsProvider(this)
    )
    /**
     * Set in onCreateView and used by the item click handler to leave this screen.
     */
    private lateinit var navController: NavController
    /**
     * Non-null only between onCreateView and onDestroyView; requireBinding throws a
     * NullPointerException outside that window.
     */
    private var binding: FragmentContactsSearchBinding? = null
    private val requireBinding get() = binding!!

    /**
     * The unfiltered contacts from the arguments, assigned in onCreateView; the menu and search
     * listeners expect it to be set before they run.
     */
    private lateinit var contactsList: List<Contacts>
    private lateinit var searchAdapter: ContactsSearchAdapter

    /**
     * Puts the full list back in the adapter and returns false, so the SearchView still runs its
     * default close handling.
     */
    private fun onCloseBtn(): Boolean {
        searchAdapter.submitList(contactsList)
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops any items added before, so only the inflated search action remains.
        menu.clear()
        inflater.inflate(R.menu.actionbar_search, menu)

        menu.findItem(R.id.action_search).actionView.let {
            (it as? SearchView)?.let { searchView ->
                searchView.setIconifiedByDefault(false)
                searchView.queryHint = getString(R.string.search_hint)

                // The SearchView's inner text field is looked up by id; if it is not found, apply
                // is skipped and the default colors stay.
                searchView.findViewById<EditText>(R.id.search_src_text)?.apply {
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.text_color
                        )
                    )
                    setHintTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.search_koicode_text_color
                        )
                    )
                }

                searchView.findViewById<ImageView>(R.id.search_close_btn)
                    ?.setImageResource(R.drawable.ic_search_bar_clear)

                (searchView.findViewById<View>(R.id.search_edit_frame) as? LinearLayout)?.apply {
                    (layoutParams as LinearLayout.LayoutParams).apply {
                        // A negative left margin pulls the edit frame left by the dimension in
                        // pixels, so a 16px dimension becomes a margin of -16.
                        leftMargin =
                            -resources.getDimension(R.dimen.toolbar_search_padding_left).toInt()
                    }
                }

                searchView.background = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.toolbar_search_round_corner_background,
                    null
                )

                // Int.MAX_VALUE removes the SearchView's width cap, so it can fill the toolbar.
                searchView.maxWidth = Int.MAX_VALUE

                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        // Returning false leaves submit handling to the SearchView, since
                        // filtering already happens on every text change.
                        return false
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        // The adapter is reset to the full list before filtering, so each query
                        // filters all contacts and not the previous result; typing "an" and then
                        // deleting a letter still searches the whole list.
                        searchAdapter.submitList(contactsList, false)
                        // The query text goes to the adapter's Filter as it is, including null or
                        // an empty string.
                        searchAdapter.filter.filter(newText)
                        return false
                    }
                })
                searchView.setOnCloseListener {
                    onCloseBtn()
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call, this fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true)
        navController = findNavController()

        binding = FragmentContactsSearchBinding.inflate(inflater, container, false)
        // Lets the bound layout expressions, such as checked, update within this fragment's
        // lifecycle.
        requireBinding.lifecycleOwner = this

        //Arguments

        contactsList = args.contacts.toList()

        //adapter
        searchAdapter = ContactsSearchAdapter()
        // The full list is shown before any query is typed.
        searchAdapter.submitList(contactsList)

        //divider
        val dividerItemDecoration = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )
        val divider = ResourcesCompat.getDrawable(
            resources,
            R.drawable.divider_space,
            null
        )
        // getDrawable may return null; in that case the decoration keeps its default divider.
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }

        requireBinding.recyclerView.apply {
            adapter = searchAdapter
            addItemDecoration(dividerItemDecoration)
        }

        // The chosen contact is turned into callee data and sent to the activity before
        // navController.navigateUp() runs.
        searchAdapter.setOnItemClickListener { contacts ->
            dispatchToActivity(contacts.toCalleeData())
            // Runs after the dispatch, so the activity has the contact before this screen is
            // popped.
            navController.navigateUp()
        }
        searchAdapter.setOnEmptyListListener {
            // The adapter reports whether its list is empty, and that flag goes to the layout's
            // checked variable.
            requireBinding.checked = it
        }
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The safe cast means the keyboard is hidden only when the host is MainActivity.
        val activity = requireActivity() as? MainActivity
        activity?.hideKeyboard()

        // Clearing the adapter before nulling the binding lets the RecyclerView let go of it, so
        // searchAdapter does not keep the destroyed view reachable.
        requireBinding.recyclerView.adapter = null
        binding = null
    }

    override fun onResume() {
        super.onResume()

        val mainActivity = requireActivity() as? MainActivity

        mainActivity?.binding?.toolbar?.apply {
            // BlendModeColorFilter exists only from API 29 (Q); older versions fall back to
            // setColorFilter with PorterDuff.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                navigationIcon?.colorFilter = BlendModeColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.text_color
                    ), BlendMode.SRC_ATOP
                )
            } else {
                navigationIcon?.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.text_color
                    ), PorterDuff.Mode.SRC_ATOP
                )
            }
            setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.content_background_color
                )
            )
            // Only the right side gets padding, from toolbar_search_padding_right; the other three
            // sides are set to zero.
            setPadding(
                0,
                0,
                resources.getDimension(R.dimen.toolbar_search_padding_right).toInt(),
                0
            )
        }

        // Sends the refresh_toolbar key through sendResult after the toolbar has been restyled.
        sendResult("refresh_toolbar")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The move transition animates shared elements when this screen opens.
        setSharedElementEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move))
    }

    companion object
}
