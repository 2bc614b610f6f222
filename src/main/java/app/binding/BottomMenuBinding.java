/*
 * Fills a bottom menu layout from a BottomMenuDialog.Builder, whose title, button text and enabled
 * flag decide the header text and which views are shown. setBuilder and invalidateAll each set a
 * bit in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under
 * the object's lock, reads the builder once, and writes visibility and text to the views. The
 * constructor maps the eight views and ends with invalidateAll, so the first pass always runs.
 */
package app.binding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.dialog.BottomMenuDialog;

/**
 * Binds the bottom menu layout to a BottomMenuDialog.Builder. It observes no fields (0 passed to
 * the superclass), so only setBuilder and invalidateAll cause a rebind.
 */
public class BottomMenuBinding extends DialogBottomMenuBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Registers the recycler view's id so mapBindings stores it at index 7; the array size 8
        // given in the constructor must stay above this highest index.
        sViewsWithIds.put(com.zendavel.koimeeter.R.id.recycler_view_menu, 7);
    }

    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mRootView;

    public BottomMenuBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private BottomMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[2]
            );
        this.textMenuTitle.setTag(null);
        this.viewMenuDivider.setTag(null);
        this.mRootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        this.textMenuButton.setTag(null);
        this.viewMenuSeparator.setTag(null);
        this.textMenuHeader.setTag(null);
        this.viewMenuBackground.setTag(null);
        // Stores this binding on the root view so the binding can later be found from that view.
        setRootTag(root);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: any pending bits are replaced by 0x2, which is
                // enough because every write in executeBindings is guarded by the same 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setBuilder(@Nullable BottomMenuDialog.Builder MenuItem) {
        // A null builder is accepted. executeBindings then sees a null title and button text and
        // enabled as false, so title, divider, button and separator are hidden, while header and
        // background stay visible with null text.
        this.builder = MenuItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // id of the builder binding variable
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags in one locked step, so a setBuilder arriving during this
            // pass sets a fresh bit and schedules another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int menuDialogModelTitleIsEmptyViewGONEViewGONE = 0;
        boolean menuDialogModelTitleIsEmpty = false;
        int menuDialogModelIsEnabledViewGONEViewGONE = 0;
        int menuDialogModelButtonTextIsEmptyViewGONEViewGONE = 0;
        boolean menuDialogModelIsEnabled1 = false;
        boolean menuDialogModelButtonTextIsEmpty = false;

        BottomMenuDialog.Builder menuItem = builder;

        String menuItemTitle = null;
        String menuItemButtonText = null;

        // 0x3 covers setBuilder (0x1) and invalidateAll (0x2); with neither set, every local keeps
        // its default and no view is touched.
        if ((dirtyFlags & 0x3L) != 0) {
                if (menuItem != null) {
                        // read menuItem.title
                        menuItemTitle = menuItem.getTitle();
                        // read menuItem.buttonText
                    menuItemButtonText = menuItem.getButtonText();
                        // read menuItem.enabled
                    menuDialogModelIsEnabled1 = menuItem.isEnabled();
                }
                // The bits 0x4 to 0x80 only record which branch each condition took in this local
                // copy; nothing here reads them again and they are never written back to
                // mDirtyFlags.
                if((dirtyFlags & 0x3L) != 0) {
                    if(menuDialogModelIsEnabled1) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                        // read menuItem.title.isEmpty()
                if (menuItemTitle != null) {
                        // A null title skips this check, so titleIsEmpty stays false and the
                        // header stays visible; only a non-null empty title hides the header and
                        // background.
                        menuDialogModelTitleIsEmpty = menuItemTitle.isEmpty();
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(menuDialogModelTitleIsEmpty) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
                // Unlike the title check, TextUtils.isEmpty treats null and empty alike, so a
                // missing button text hides the button and its separator.
                menuDialogModelButtonTextIsEmpty = TextUtils.isEmpty(menuItemButtonText);
                        // read menuItem.enabled ? View.VISIBLE : View.GONE
                menuDialogModelIsEnabledViewGONEViewGONE = menuDialogModelIsEnabled1 ? View.VISIBLE :View.GONE;
                if((dirtyFlags & 0x3L) != 0) {
                    if(menuDialogModelButtonTextIsEmpty) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                        // read menuItem.title.isEmpty() ? View.GONE : View.VISIBLE
                menuDialogModelTitleIsEmptyViewGONEViewGONE = menuDialogModelTitleIsEmpty ? View.GONE : View.VISIBLE;
                        // read TextUtils.isEmpty(menuItem.buttonText) ? View.GONE : View.VISIBLE
                menuDialogModelButtonTextIsEmptyViewGONEViewGONE = menuDialogModelButtonTextIsEmpty ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The menu title view and divider follow the enabled flag, not the title; the header
            // and background follow whether the title is empty.
            this.textMenuTitle.setVisibility(menuDialogModelIsEnabledViewGONEViewGONE);
            this.viewMenuDivider.setVisibility(menuDialogModelIsEnabledViewGONEViewGONE);
            this.textMenuButton.setVisibility(menuDialogModelButtonTextIsEmptyViewGONEViewGONE);
            this.viewMenuSeparator.setVisibility(menuDialogModelButtonTextIsEmptyViewGONEViewGONE);
            TextViewBindingAdapter.setText(this.textMenuHeader, menuItemTitle);
            this.textMenuHeader.setVisibility(menuDialogModelTitleIsEmptyViewGONEViewGONE);
            this.viewMenuBackground.setVisibility(menuDialogModelTitleIsEmptyViewGONEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
