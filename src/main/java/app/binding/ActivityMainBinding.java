/*
 * Binds the main activity layout. The public constructor lets mapBindings collect the layout's
 * views into a six-slot array, then casts each slot to its view type and hands them to
 * MainActivityBinding. It then clears view tags and schedules a first pass. No variables or
 * observed fields are bound, so each pass only clears the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.zendavel.koimeeter.R;

public class ActivityMainBinding extends MainActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps view ids to slots 2 to 5. Slots 0 and 1, the drawer layout and root layout, have no
        // entry here; they are the views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content, 2);
        sViewsWithIds.put(R.id.appbar_layout, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.nav_view, 5);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    // dirty flag: 0x1 invalidate all
    private long dirtyFlags = -1L;

    /** Creates the ActivityMainBinding for the given View. */
    public ActivityMainBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // The count 6 must exceed the highest slot index used, 5, or mapBindings has no room for
        // the nav view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityMainBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Slot 2 may be null, and then no IncludeBinder is created and null is passed instead.
        super(bindingComponent, root, 0, (AppBarLayout) bindings[3], bindings[2] != null ? IncludeBinder.bind((View) bindings[2]) : null, (DrawerLayout) bindings[0], (NavigationView) bindings[5]
                , (Toolbar) bindings[4]);
        this.drawerLayout.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[1];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // dirtyFlags starts at -1, so a pass is already pending; this narrows it to 0x1 and
        // schedules executeBindings.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the initial -1.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No field is observed here, since the local field count passed to the superclass is 0, so
        // no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, a pass only resets the flags, so hasPendingBindings is false
            // until the next invalidateAll.
            this.dirtyFlags = 0L;
        }
    }
}
