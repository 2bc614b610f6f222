/*
 * Binds the keypad layout to a DialpadViewModel. Twelve dial buttons share one click handler that
 * forwards clicks to the model. The button held in dialButton11 is shown or made invisible from
 * the model's emptyHint LiveData. setViewModel, invalidateAll and the LiveData callback only
 * record changes as bits in dirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits under the lock and applies just the updates the bits select.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.zendavel.koimeeter.R;

import app.main2.DialpadViewModel;

public class KeypadBinding extends ControlButtonsBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only imageButton, at slot 13, is found by id. Slots 0 to 12 have no entry here; they are
        // the root and the dial buttons whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageButton, 13);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    // registered listeners
    @Nullable
    private ClickHandler clickListener;
    // dirty flag: 0x1 viewModel.emptyHint, 0x2 viewModel, 0x4 invalidate all
    private long dirtyFlags = -1L;

    /** Creates the KeypadBinding for the given View. */
    public KeypadBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 14 slots cover indices 0 through 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private KeypadBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // A local field count of 1 reserves observed field 0, which executeBindings uses for the
        // emptyHint LiveData.
        super(bindingComponent, root, 1, (ImageButton) bindings[12], (ImageButton) bindings[11], (ImageButton) bindings[10],
                (ImageButton) bindings[1], (ImageButton) bindings[2], (ImageButton) bindings[3], (ImageButton) bindings[4],
                (ImageButton) bindings[5], (ImageButton) bindings[6], (ImageButton) bindings[7], (ImageButton) bindings[8],
                (ImageButton) bindings[9], (ImageButton) bindings[13]);
        this.dialButton12.setTag(null);
        this.dialButton11.setTag(null);
        this.dialButton10.setTag(null);
        this.dialButton1.setTag(null);
        this.dialButton2.setTag(null);
        this.dialButton3.setTag(null);
        this.dialButton4.setTag(null);
        this.dialButton5.setTag(null);
        this.dialButton6.setTag(null);
        this.dialButton7.setTag(null);
        this.dialButton8.setTag(null);
        this.dialButton9.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Sets dirtyFlags to 4, so the first pass runs every update whether or not a view model
        // has been set.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 4 alone matches both the 7 and 6 masks in executeBindings, so listeners and
            // visibility are both reapplied.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the only observed field, registered in executeBindings.
                return onLiveDataChanged((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable final DialpadViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 2 makes the next pass reread emptyHint from the new model and retarget the click
            // listener.
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags under the lock means a change flagged during the rest
            // of this pass sets fresh bits and gets its own pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        final DialpadViewModel viewModel = this.mViewModel;
        int viewModelViewModelVisibilityIsVisibleInt1 = 0;
        ClickHandler viewModelViewModelListener = null;

        if ((dirtyFlags & 7L) != 0) {
            LiveData viewModelEmptyHint = null;
            // avoid read dependency if viewModel is null.
            if (viewModel != null) {
                viewModelEmptyHint = viewModel.getEmptyHint();
            }
            // Registering on every pass moves the observer to the current model's LiveData;
            // passing null drops the old registration.
            updateLiveDataRegistration(0, viewModelEmptyHint);

            // safeUnbox turns a null model, a null LiveData or a null value into false. A model
            // whose hint is unset therefore leaves the button INVISIBLE, while true keeps 0, which
            // is View.VISIBLE.
            boolean viewModelViewModelVisibilityIsVisible = ViewDataBinding.safeUnbox(viewModelEmptyHint != null ? (Boolean) viewModelEmptyHint.getValue()
                    : null);
            if ((dirtyFlags & 7L) != 0) {
                dirtyFlags |= viewModelViewModelVisibilityIsVisible ? 16L : 8L;
            }
            if (!viewModelViewModelVisibilityIsVisible) {
                viewModelViewModelVisibilityIsVisibleInt1 = View.INVISIBLE;
            }

            // Only a model change or a full invalidation (bit 2 or 4) retargets the listener; a
            // hint change alone (bit 1) leaves the buttons' listeners as they are.
            if ((dirtyFlags & 6L) != 0 && viewModel != null) {
                // One ClickHandler instance is reused across models; only its target changes.
                if (clickListener == null) {
                    clickListener = new ClickHandler();
                }
                viewModelViewModelListener = clickListener.setValue(viewModel);
            }
        }
        // With a null model the listener stays null, so this removes click handling from all
        // twelve buttons.
        if ((dirtyFlags & 6L) != 0) {
            this.dialButton12.setOnClickListener(viewModelViewModelListener);
            this.dialButton11.setOnClickListener(viewModelViewModelListener);
            this.dialButton10.setOnClickListener(viewModelViewModelListener);
            this.dialButton1.setOnClickListener(viewModelViewModelListener);
            this.dialButton2.setOnClickListener(viewModelViewModelListener);
            this.dialButton3.setOnClickListener(viewModelViewModelListener);
            this.dialButton4.setOnClickListener(viewModelViewModelListener);
            this.dialButton5.setOnClickListener(viewModelViewModelListener);
            this.dialButton6.setOnClickListener(viewModelViewModelListener);
            this.dialButton7.setOnClickListener(viewModelViewModelListener);
            this.dialButton8.setOnClickListener(viewModelViewModelListener);
            this.dialButton9.setOnClickListener(viewModelViewModelListener);
        }
        if ((dirtyFlags & 7L) != 0) {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout.
            this.dialButton11.setVisibility(viewModelViewModelVisibilityIsVisibleInt1);
        }
    }

    private boolean onLiveDataChanged(final LiveData<Boolean> aBoolean, final int fieldId) {
        // Only fieldId 0 marks bit 1 and returns true, which tells the base class a rebind is
        // needed; any other id returns false.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    this.dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    public static class ClickHandler implements View.OnClickListener {
        @Nullable
        private DialpadViewModel value;
        public ClickHandler setValue(@Nullable final DialpadViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller pass the result straight to
            // setOnClickListener and so clear the listener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(final View arg0) {
            // value is non-null whenever this handler is attached, because executeBindings
            // installs it only after setValue with a non-null model.
            value.onViewClicked(arg0);
        }
    }
}
