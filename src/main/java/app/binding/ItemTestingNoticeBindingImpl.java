package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import ui.dialog.TestingResult;

/**
 * Dirty bits are 0x1 for the view model and 0x2 for a full invalidate. There are no observed
 * fields.
 */
public class ItemTestingNoticeBindingImpl extends ItemTestingNoticeBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewsWithIds = null;

    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    public ItemTestingNoticeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots (root, title, message), all found by binding tag.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewsWithIds));
    }

    private ItemTestingNoticeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // 0 observed fields, so onFieldChange never has an id to handle.
        super(bindingComponent, root, 0, (TextView) objects[1], (TextView) objects[2]);

        this.rootLayout = (ConstraintLayout) objects[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.messageText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int subFieldId) {
        return false;
    }

    @Override
    public void setViewModel(TestingResult viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        TestingResult viewModel = this.viewModel;

        String title = null;
        String suggestion = null;

        // 0x3 covers both bits. With no view model, both texts are set to null.
        if ((dirtyFlags & 0x3) != 0) {
            if (viewModel != null) {
                suggestion = viewModel.getSuggestion();
                // The title shows getContent() and the message shows getSuggestion().
                title = viewModel.getContent();
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
            TextViewBindingAdapter.setText(this.messageText, suggestion);
        }
    }
}
