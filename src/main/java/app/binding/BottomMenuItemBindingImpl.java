/*
 * Binds one bottom-menu row: it shows mText in titleText, and when the title is clicked it
 * forwards mNumber and mText to the dialog given to setDialog. Each setter stores its value, sets
 * a bit in mDirtyFlags (number 0x1, text 0x2, dialog 0x4, plus 0x8 for a full invalidate) and
 * requests a rebind. executeBindings later reads and clears the flags and updates only the views
 * whose bits are set. The click path does not wait for a rebind, because onCallbackClick reads the
 * fields at click time.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zendavel.koimeeter.dialog.BottomMenuDialog;

import callback.ClickCallback;

public class BottomMenuItemBindingImpl extends BottomMenuItemBinding implements ClickCallback.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.TextView titleText;
    /**
     * Created once with callback id 1. onCallbackClick ignores the id because this is the only
     * callback.
     */
    @Nullable
    private final android.view.View.OnClickListener itemClickListener;
    /**
     * Starts with every bit set, until the constructor's invalidateAll replaces it with 8.
     */
    private long mDirtyFlags = -1;

    public BottomMenuItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills 2 slots: slot 0 is the root ConstraintLayout and slot 1 is the title
        // TextView, as the private constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private BottomMenuItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags that mapBindings used to locate these views.
        this.rootLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        // The listener is final, so it is assigned here, before invalidateAll, and any rebind
        // finds it set.
        itemClickListener = new ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 is bit 0x8, which attaches the click listener. It also passes the 0xa test, so the
            // text is written on the first pass too.
            mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setNumber(@Nullable Integer Number) {
        this.mNumber = Number;
        synchronized (this) {
            // No test in executeBindings includes 0x1, so the number is never shown and only
            // matters when the title is clicked.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setText(@Nullable String Text) {
        this.mText = Text;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setDialog(@Nullable BottomMenuDialog Dialog) {
        this.mDialog = Dialog;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing the flags under the lock means a setter that runs during the
            // view updates sets fresh bits for the next pass, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String text = mText;
        // Example: after setText alone, dirtyFlags is 0x2, so this test fails and the listener is
        // not reattached, while 0x2 & 0xa is nonzero and the text is updated.
        if ((dirtyFlags & 0x8L) != 0) {
            this.titleText.setOnClickListener(itemClickListener);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(this.titleText, text);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers 0 local fields, so there is never a field change to report.
        return false;
    }

    @Override
    public final void onCallbackClick(int sourceId, android.view.View callbackArg_0) {
        java.lang.Integer item = mNumber;
        java.lang.String itemText = mText;
        java.lang.String itemValue = itemText;
        BottomMenuDialog dialog = mDialog;
        boolean dialogJavaLangObjectNull = false;

        dialogJavaLangObjectNull = (dialog) != (null);
        if (dialogJavaLangObjectNull) {
            dialog.selectItem(item, itemValue);
        }
    }
}
