/*
 * Concrete invite-dialog binding that puts one click listener, tied to the current
 * InviteViewModel, on sendBtn, cancelBtn and the title view. It observes no LiveData, so its only
 * dirty bits are 0x1 for a new view model and 0x2 for a full rebind. executeBindings reuses a
 * cached listener and binds it to the view model, or clears the three listeners when the view
 * model is null.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.koimeeter.R;

import invite.InviteViewModel;

public class FragmentInviteBinding extends DialogInviteBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout mRootLayout;
    @NonNull
    private final TextView mTitleView;
    /**
     * -1 keeps hasPendingBindings true until the constructor's invalidateAll sets 0x2.
     */
    private long mDirtyFlags = -1;
    private FragmentInviteBinding.InviteRecyclerClickListener mListener;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // rootLayout, searchView and contactsList sit in slots 4 to 6 and are found by id, which
        // is why only slots 0 to 3 get setTag(null) below.
        sViewsWithIds.put(R.id.constraintLayout, 4);
        sViewsWithIds.put(R.id.search_bar, 5);
        sViewsWithIds.put(R.id.fragment_invite_recycler, 6);
    }

    public FragmentInviteBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {

        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FragmentInviteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots, so onFieldChange never has a change to handle.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[4]
            , (ImageView) bindings[3]
            , (ImageView) bindings[1]
            , (RecyclerView) bindings[6]
            , (SearchView) bindings[5]
        );
        this.sendBtn.setTag(null);
        this.cancelBtn.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mTitleView = (TextView) bindings[2];
        this.mTitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * No slot is ever registered here, so there is no change to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(@Nullable InviteViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field component viewModel
        InviteViewModel viewModel = this.mViewModel;
        // field component viewModel != null ? click listener bound to viewModel : null
        FragmentInviteBinding.InviteRecyclerClickListener inviteHeaderImageViewIconFirstOnClickListenerViewModel = null;

        // 0x3 is a new view model (0x1) or a full rebind (0x2); other passes leave the listeners
        // as they are.
        if ((dirtyFlags & 0x3L) != 0) {
            if ((dirtyFlags & 0x3L) != 0) {
                if (!(((viewModel) == (null)))) {

                    // The listener object is created once and kept in mListener; each pass only
                    // points it at the current view model.
                    inviteHeaderImageViewIconFirstOnClickListenerViewModel = mListener;
                    if ((inviteHeaderImageViewIconFirstOnClickListenerViewModel == null)) {
                        inviteHeaderImageViewIconFirstOnClickListenerViewModel = new FragmentInviteBinding.InviteRecyclerClickListener();
                        mListener = inviteHeaderImageViewIconFirstOnClickListenerViewModel;
                    }
                    // bind returns null for a null view model, and the null then clears the click
                    // listeners below.
                    inviteHeaderImageViewIconFirstOnClickListenerViewModel = inviteHeaderImageViewIconFirstOnClickListenerViewModel.bind(viewModel);
                } else {
                    inviteHeaderImageViewIconFirstOnClickListenerViewModel = null;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // All three views share one listener; emitViewClick receives the clicked view itself.
            this.sendBtn.setOnClickListener(inviteHeaderImageViewIconFirstOnClickListenerViewModel);
            this.cancelBtn.setOnClickListener(inviteHeaderImageViewIconFirstOnClickListenerViewModel);
            this.mTitleView.setOnClickListener(inviteHeaderImageViewIconFirstOnClickListenerViewModel);
        }
    }

    public static class InviteRecyclerClickListener implements View.OnClickListener {
        private InviteViewModel mContact;

        /**
         * Stores the view model and returns this listener, or null when the value is null so
         * callers can set it straight onto a view.
         */
        public FragmentInviteBinding.InviteRecyclerClickListener bind(InviteViewModel value) {
            this.mContact = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(@NonNull View v) {
            // mContact is the view model from the most recent bind call.
            mContact.emitViewClick(v);
        }
    }

}
