/*
 * Binds a layout whose collapsing toolbar contains an included layout_my_koicode, and keeps that
 * included binding, editKoicode, in step with this one. Invalidation, the pending-bindings check,
 * the lifecycle owner and rebinding are each passed on to it. The class binds no values of its
 * own: setViewModel only stores the view model, and executeBindings just clears the flags and runs
 * the included binding. onFieldChange treats slot 0 as the included binding, so a change it
 * reports marks this binding dirty.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zendavel.koimeeter.R;

public class MainAppBarBinding extends FragmentHistoryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // 5 is the number of binding slots. The view in slot 1, the collapsing toolbar, contains
        // one include, layout_my_koicode, whose binding goes into slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, new String[]{"layout_my_koicode"}, new int[]{2}, new int[]{R.layout.layout_my_koicode});
        sViewsWithIds = new SparseIntArray();
        // Views found only by id go into slots 3 and 4.
        sViewsWithIds.put(R.id.header_layout, 3);
        sViewsWithIds.put(R.id.recycler_view, 4);
    }

    private final CollapsingToolbarLayout collapsingToolbar;
    private final CoordinatorLayout coordinatorLayout;
    /**
     * Only hasPendingBindings reads these flags; executeBindings clears them without checking
     * them.
     */
    private long mDirtyFlags = -1;

    public MainAppBarBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private MainAppBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 local field, the slot that onFieldChange handles for the included binding.
        super(bindingComponent, root, 1
                , (AppBarLayout) bindings[3]
                , (app.binding.LayoutMyKoicodeBinding) bindings[2]
                , (RecyclerView) bindings[4]
        );
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[1];
        this.collapsingToolbar.setTag(null);
        // This must follow the super call, because that call assigns editKoicode.
        setContainedBinding(this.editKoicode);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 4 marks a full rebind. The included binding is invalidated as well, so both refresh
            // together.
            mDirtyFlags = 4;
        }
        editKoicode.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A clean parent still reports pending work while the included binding has any.
        if (editKoicode.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable app.main2.HistoryViewModel ViewModel) {
        // Only stores the value: no dirty bit, notification or rebind follows, so the views do not
        // react to a new view model here.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included binding uses the same lifecycle owner as this one.
        editKoicode.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending work now, within this pass, instead of waiting for
        // its own scheduled rebind.
        executeBindingsOn(editKoicode);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeMyKoicode((app.binding.LayoutMyKoicodeBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeMyKoicode(app.binding.LayoutMyKoicodeBinding MyKoicode, int fieldId) {
        switch (fieldId) {
            // Any whole-object change from the included binding sets 0x1 and returns true, which
            // schedules a rebind here; that rebind then runs the included binding through
            // executeBindingsOn.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
}
