/*
 * Binds the connectivity-test layout to a ConnectivityTestViewModel, and the only thing it wires
 * is the start button's click. Setting the view model marks a dirty bit and requests a rebind.
 * executeBindings then snapshots and clears the bits. When a new model or a full rebind is
 * pending, it attaches a reused ActionClickListener that forwards clicks to onStartTestClick, or
 * clears the button's listener when no model is set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;

public class CallActionBinding extends FragmentConnectivityTestBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Puts the two text views in slots 2 and 3 of the four-slot bindings array; slot 0 holds the
     * root layout and slot 1 the button passed to the base class.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textView, 2);
        sViewsWithIds.put(R.id.textView1, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private CallActionBinding.ActionClickListener clickListener;
    // dirty flag: 0x1 viewModel, 0x2 rebind all
    private long mDirtyFlags = -1L;

    public CallActionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CallActionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.startButton.setTag(null);
        setRootTag(root);
        // The initial all-ones bits become 0x2 here, so the first pass runs the button block; with
        // no model set yet it sets the button's listener to null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable app.connectivity.ConnectivityTestViewModel ViewModel) {
        this.mViewModel = ViewModel;
        // Reads and writes of the bits share the instance lock, so executeBindings can take and
        // clear them in one step; a bit set after that snapshot waits for the next pass.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observed field can route a change here and the method
        // always returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.connectivity.ConnectivityTestViewModel viewModel = mViewModel;
        androidx.appcompat.widget.AppCompatButton.OnClickListener viewModelOnStartTestClickAndroi = null;
        // Mask 0x3 covers a new model (0x1) and a full rebind (0x2); for example, a pending 0x1
        // gives 0x1 & 0x3 = 1, so the listener is rebuilt.
        if ((dirtyFlags & 0x3L) != 0) {
            if (viewModel != null) {
                // One listener is created lazily and kept; withViewModel retargets it, and here it
                // always returns the listener itself because the model was already checked for
                // null.
                viewModelOnStartTestClickAndroi = (((clickListener == null) ? (clickListener = new CallActionBinding.ActionClickListener()) : clickListener).withViewModel(viewModel));
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.startButton.setOnClickListener(viewModelOnStartTestClickAndroi);
        }
    }

    /**
     * onClick calls the model it holds without a null check, so it relies on withViewModel having
     * received a non-null model, which executeBindings checks before attaching it.
     */
    public static class ActionClickListener implements android.view.View.OnClickListener{
        private app.connectivity.ConnectivityTestViewModel viewModel;
        public ActionClickListener withViewModel(app.connectivity.ConnectivityTestViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }
        @Override
        public void onClick(android.view.View view) { 
            this.viewModel.onStartTestClick(view); 
        }
    }
}
