/*
 * Concrete binding for the contact search layout that turns its checked variable into the
 * placeholder's visibility. Setters and invalidateAll set bits in mDirtyFlags under the instance
 * lock and ask for a rebind; executeBindings later takes and clears the bits under the same lock
 * and applies them outside it. A change that lands during a pass therefore marks the next pass
 * instead of being lost.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds fragment_contacts_search: the placeholder notice shows while checked is true, that is
 * while the search matches no contact. Dirty bits: 0x1 checked, 0x2 full rebind.
 */
public class FragmentContactsSearchBinding2 extends FragmentContactsSearchBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final FrameLayout rootLayout;

    /**
     * Starts with every bit set, so hasPendingBindings is true from construction until the first
     * pass; the constructor's invalidateAll then narrows it to the full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    public FragmentContactsSearchBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots, all found by tag: 0 the root, 1 the placeholder, 2 the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private FragmentContactsSearchBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields: checked is a plain Boolean, which is why onFieldChange has nothing
        // to track.
        super(bindingComponent, root, 0, (View) bindings[1], (RecyclerView) bindings[2]);
        this.rootLayout = (FrameLayout) bindings[0];
        // The tags only served mapBindings to find the views; they are cleared once the views are
        // held.
        this.rootLayout.setTag(null);
        this.placeholderView.setTag(null);
        this.recyclerView.setTag(null);
        // Marks the root so the data binding runtime can find this binding from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields no change notice can concern this binding.
        return false;
    }

    @Override
    public void setChecked(@Nullable Boolean checked) {
        this.checked = checked;
        synchronized (this) {
            // Marks only the checked bit; the visibility is applied on the next executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        // requestRebind schedules executeBindings rather than running it here, so several changes
        // before the next frame cost one pass.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and zeroing the flags together means a setter running now sets a fresh bit
            // for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A null checked counts as false, so the notice stays hidden.
        if ((dirtyFlags & 0x3L) != 0) {
            // For example, setChecked(true) leaves flags 0x1; 0x1 & 0x3 is nonzero, so the notice
            // becomes VISIBLE. After invalidateAll the flags are 0x2, and the current checked is
            // applied again.
            this.placeholderView.setVisibility(safeUnbox(checked) ? View.VISIBLE : View.GONE);
        }
    }
}
