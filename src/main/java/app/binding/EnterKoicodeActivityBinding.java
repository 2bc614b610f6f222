/*
 * Binds the dial-pad screen to a DialpadViewModel: a contact-name hint, the typed koicode, a
 * search-progress label, click and text-watcher listeners, plus two included layouts for a header
 * and a keypad. Each observed LiveData or included binding reports a change through onFieldChange,
 * which sets a bit in dirtyFlags and lets the base class schedule a rebind. executeBindings then
 * takes and clears the bits, re-reads only the model values whose bits are set, writes them into
 * the views, and runs the included bindings last. Edits in numberInput flow the other way, through
 * koicodeCallback into the model's koicode LiveData. An owner must be given through
 * setLifecycleOwner for the LiveData registrations to deliver updates.
 */
package app.binding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zendavel.koimeeter.R;

import adapter.ImageBindingAdapter;
import app.main2.DialpadViewModel;

public class EnterKoicodeActivityBinding extends FragmentDialpadBinding {

    /**
     * Tells mapBindings which child bindings to create for the included layouts; filled in the
     * static block.
     */
    private static final IncludedLayouts sIncludes;

    /**
     * Maps ids of views that carry no binding expressions to their slots in the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Reusable click listener that forwards each click to the view model it currently holds.
     */
    public static class ClickListener implements View.OnClickListener {

        private DialpadViewModel viewModel;

        /**
         * Returns null for a null model, so binding a null model removes the click listeners from
         * the views instead of installing one with no model.
         */
        public ClickListener setValue(DialpadViewModel value) {
            viewModel = value;
            return (value == null) ? null : this;
        }

        public void onClick(View view) {
            // Both labelText and hintText use this listener, so the model receives whichever of
            // the two views was clicked.
            viewModel.onViewClicked(view);
        }
    }

    /**
     * Created on first use and reused across rebinds; only its model is swapped through setValue.
     */
    private ClickListener clickHandler;

    /**
     * The watcher currently attached to numberInput, kept so it can be removed before a new one is
     * added.
     */
    private TextWatcher appliedTextWatcher;

    /**
     * Bit set of pending updates: 1 hint LiveData, 2 keypad binding, 4 koicode LiveData, 8 header
     * binding, 16 search-progress LiveData, 32 view model, 64 full rebind. The constructor's
     * invalidateAll replaces the all-ones start value with 64; every read and write happens under
     * synchronized(this).
     */
    private long dirtyFlags = -1L;

    private final CoordinatorLayout coordinatorLayout;

    private final CollapsingToolbarLayout collapsingToolbar;

    // Two-way binding: writes the edited text back into the view model
    private InverseBindingListener koicodeCallback = new InverseBindingListener() {

        public void onChange() {
            // Reads the current contents of numberInput as a String.
            String koicode = TextViewBindingAdapter.getTextString(EnterKoicodeActivityBinding.this.numberInput);
            DialpadViewModel model = EnterKoicodeActivityBinding.this.viewModel;
            int hasLiveData = 1;
            boolean hasModel;
            if (model != null) {
                hasModel = true;
            } else {
                hasModel = false;
            }

            // Nothing is written when no model is bound or the model returns no koicode LiveData;
            // the edit then stays only in the view.
            if (hasModel) {
                MutableLiveData<String> koicodeData = model.getKoiCode();
                if (koicodeData == null) {
                    hasLiveData = 0;
                }

                if (hasLiveData != 0) {
                    // Setting the value fires the observer registered in slot 2, which sets bit 4,
                    // and the next rebind pushes the same text back into numberInput.
                    koicodeData.setValue(koicode);
                }

            }
        }
    };

    static {
        // Ten binding slots in all: 0 to 5 for tagged views, 6 and 7 for the included layouts, 8
        // and 9 for the views mapped by id.
        sIncludes = new IncludedLayouts(10);
        // Slot 1, the collapsing toolbar, contains the layout_my_koicode include bound into slot
        // 6; slot 2 contains the numpad include bound into slot 7.
        sIncludes.setIncludes(1, new String[]{"layout_my_koicode"}, new int[]{6}, new int[]{R.layout.layout_my_koicode});
        sIncludes.setIncludes(2, new String[]{"numpad"}, new int[]{7}, new int[]{R.layout.numpad});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_layout,8);
        sViewsWithIds.put(R.id.nested_scroll_view,9);
    }

    public EnterKoicodeActivityBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree once and fills a 10-entry array indexed as set up in the
        // static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private EnterKoicodeActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 5 as the count of observed local fields, matching the ids 0 to 4 handled in
        // onFieldChange; array entries are cast to the types the parent constructor expects.
        super(bindingComponent, root, 5, (TextView)bindings[4], (AppCompatEditText)bindings[3], (AppBarLayout)bindings[8], (TextView)bindings[5], (ContactSummaryBinding)bindings[6], (NestedScrollView)bindings[9], (ConstraintLayout)bindings[2], (ControlButtonsBindingBase)bindings[7]);
        // The binding tags are cleared once the views have been mapped.
        this.labelText.setTag((Object)null);
        this.numberInput.setTag((Object)null);
        this.coordinatorLayout = (CoordinatorLayout)bindings[0];
        this.coordinatorLayout.setTag((Object)null);
        this.collapsingToolbar = (CollapsingToolbarLayout)bindings[1];
        this.collapsingToolbar.setTag((Object)null);
        this.hintText.setTag((Object)null);
        // Marking the included bindings as contained routes a rebind requested by either of them
        // through this binding.
        setContainedBinding(this.headerBinding);
        this.rootLayout.setTag((Object)null);
        setContainedBinding(this.keypadBinding);
        setRootTag(root);
        // Schedules the first full bind by setting bit 64.
        invalidateAll();
    }

    /**
     * Like the other change handlers, it reacts only to fieldId 0, a change of the whole observed
     * object, and returns false for any other id so no rebind is scheduled.
     */
    private boolean onChangeIncludeLayout(ContactSummaryBinding binding, int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized(this) {
                this.dirtyFlags |= 8L;
                return true;
            }
        }
    }

    private boolean onChangeButtonModel(ControlButtonsBindingBase binding, int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized(this) {
                this.dirtyFlags |= 2L;
                return true;
            }
        }
    }

    private boolean onChangeLoadingFlag(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized(this) {
                this.dirtyFlags |= 16L;
                return true;
            }
        }
    }

    private boolean onChangeKoicodeText(MutableLiveData<String> data, int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized(this) {
                this.dirtyFlags |= 4L;
                return true;
            }
        }
    }

    private boolean onChangeDataText(LiveData<String> data, int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized(this) {
                this.dirtyFlags |= 1L;
                return true;
            }
        }
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        // Pending work in either included binding also counts, even when this binding's own flags
        // are clear.
        if (this.headerBinding.hasPendingBindings()) {
            return true;
        } else if (this.keypadBinding.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    public void invalidateAll() {
        synchronized(this) {
            // Replaces rather than ORs the flags: bit 64 alone matches every mask tested in
            // executeBindings.
            this.dirtyFlags = 64L;
        }

        // Included bindings are invalidated too, since executeBindings runs them after its own
        // views.
        this.headerBinding.invalidateAll();
        this.keypadBinding.invalidateAll();
        requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0, 2 and 4 are the slots passed to updateLiveDataRegistration in executeBindings
        // (hint, koicode, search progress); ids 1 and 3 are dispatched as the keypad and header
        // bindings.
        switch(localFieldId) {
            case 0:
                return this.onChangeDataText((LiveData)object, fieldId);
            case 1:
                return this.onChangeButtonModel((ControlButtonsBindingBase)object, fieldId);
            case 2:
                return this.onChangeKoicodeText((MutableLiveData)object, fieldId);
            case 3:
                return this.onChangeIncludeLayout((ContactSummaryBinding)object, fieldId);
            case 4:
                return this.onChangeLoadingFlag((MutableLiveData)object, fieldId);
            default:
                return false;
        }
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        // The owner is passed on so LiveData inside the included layouts is observed under the
        // same lifecycle.
        super.setLifecycleOwner(owner);
        this.headerBinding.setLifecycleOwner(owner);
        this.keypadBinding.setLifecycleOwner(owner);
    }

    public void setViewModel(DialpadViewModel model) {
        this.viewModel = model;
        synchronized(this) {
            // Bit 32 matches the listener, hint, koicode and label masks, so everything that
            // depends on the model is re-read.
            this.dirtyFlags |= 32L;
        }

        this.notifyPropertyChanged(16);
        super.requestRebind();
    }

    protected void executeBindings() {
        long flags;
        synchronized(this) {
            // Flags are taken and cleared under the lock, so a change arriving during binding sets
            // fresh bits and triggers another pass instead of being lost.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        DialpadViewModel model = this.viewModel;
        TextWatcher textWatcher;
        ClickListener listener;
        String hint;
        String koicode;
        int labelVisibility;
        int hintVisibility;
        // 117 is 1, 4, 16, 32 and 64 combined: any change that requires reading a model value.
        if ((117L & flags) != 0L) {
            // Listeners are recomputed only when the model changed or on a full rebind; with a
            // null model both stay null and are later cleared from the views.
            if ((flags & 96L) != 0L && model != null) {
                textWatcher = model.getTextWatcher();
                ClickListener handler = this.clickHandler;
                if (handler == null) {
                    handler = new ClickListener();
                    this.clickHandler = handler;
                }

                listener = handler.setValue(model);
            } else {
                textWatcher = null;
                listener = null;
            }

            // 97 covers the hint LiveData, the model and a full rebind.
            long hintFlags = flags & 97L;
            if (hintFlags != 0L) {
                LiveData<String> hintData;
                if (model != null) {
                    hintData = model.getContactNameLive();
                } else {
                    hintData = null;
                }

                // Moves the slot 0 observer onto the model's current name LiveData, dropping the
                // one on any previous LiveData; a null argument only removes it.
                updateLiveDataRegistration(0, hintData);
                if (hintData != null) {
                    hint = hintData.getValue();
                } else {
                    hint = null;
                }

                boolean empty;
                // A null hint counts as not empty, so the view stays VISIBLE with null text; only
                // a non-null string of length 0 makes it INVISIBLE.
                if (hint != null) {
                    empty = hint.isEmpty();
                } else {
                    empty = false;
                }

                if (hintFlags != 0L) {
                    if (empty) {
                        flags |= 256L;
                    } else {
                        flags |= 128L;
                    }
                }

                // The hint is hidden while its text is empty
                if (empty) {
                    hintVisibility = View.INVISIBLE;
                } else {
                    hintVisibility = View.VISIBLE;
                }
            } else {
                hintVisibility = View.VISIBLE;
                hint = null;
            }

            if ((flags & 100L) != 0L) {
                MutableLiveData<String> koicodeData;
                if (model != null) {
                    koicodeData = model.getKoiCode();
                } else {
                    koicodeData = null;
                }

                // Slot 2 observes the koicode LiveData, the same one koicodeCallback writes to.
                updateLiveDataRegistration(2, koicodeData);
                if (koicodeData != null) {
                    koicode = koicodeData.getValue();
                } else {
                    koicode = null;
                }
            } else {
                koicode = null;
            }

            long labelFlags = flags & 112L;
            if (labelFlags != 0L) {
                MutableLiveData<Boolean> labelData;
                if (model != null) {
                    labelData = model.getSearchProgress();
                } else {
                    labelData = null;
                }

                updateLiveDataRegistration(4, labelData);
                // safeUnbox turns a missing LiveData or a null value into false, so the label
                // shows only while the progress value is true.
                boolean visible = ViewDataBinding.safeUnbox(labelData != null ? labelData.getValue() : null);
                if (labelFlags != 0L) {
                    if (visible) {
                        flags |= 1024L;
                    } else {
                        flags |= 512L;
                    }
                }

                // INVISIBLE, so the hidden label keeps its layout space.
                labelVisibility = visible ? View.VISIBLE : View.INVISIBLE;
            } else {
                labelVisibility = View.VISIBLE;
            }
        } else {
            hintVisibility = View.VISIBLE;
            textWatcher = null;
            hint = null;
            koicode = null;
            listener = null;
            labelVisibility = View.VISIBLE;
        }

        // Runs on a new model or a full rebind; a null listener removes the click handlers from
        // both views.
        if ((96L & flags) != 0L) {
            this.labelText.setOnClickListener(listener);
            // The old watcher is removed first so repeated model changes don't stack several
            // watchers on numberInput.
            if (this.appliedTextWatcher != null) {
                this.numberInput.removeTextChangedListener(this.appliedTextWatcher);
            }
            this.appliedTextWatcher = textWatcher;
            if (textWatcher != null) {
                this.numberInput.addTextChangedListener(textWatcher);
            }
            this.hintText.setOnClickListener(listener);
        }

        if ((112L & flags) != 0L) {
            this.labelText.setVisibility(labelVisibility);
        }

        if ((100L & flags) != 0L) {
            // The adapter skips the write when the text already matches, which ends the round trip
            // started by koicodeCallback.
            TextViewBindingAdapter.setText(this.numberInput, koicode);
        }

        // 64 is only set by invalidateAll, so the listener is attached once
        if ((64L & flags) != 0L) {
            // The watcher installed here calls koicodeCallback on each text change in numberInput;
            // the three null arguments add no other callbacks.
            TextViewBindingAdapter.setTextWatcher(this.numberInput, null, null, null, this.koicodeCallback);
        }

        if ((97L & flags) != 0L) {
            // Text and visibility are written together, so an empty name both clears and hides the
            // hint.
            TextViewBindingAdapter.setText(this.hintText, hint);
            this.hintText.setVisibility(hintVisibility);
        }

        // Included bindings run after this binding's own views have been updated.
        ViewDataBinding.executeBindingsOn(this.headerBinding);
        ViewDataBinding.executeBindingsOn(this.keypadBinding);
    }
}
