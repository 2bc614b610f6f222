/*
 * Binds the dialing panel to an IncomingMeetingViewModel: three LiveData strings (title, avatar
 * URL, name) fill two texts and the avatar image, and three icons pass taps to the view model.
 * Observers and setters only OR bits into mDirtyFlags under the instance lock and request a
 * rebind. executeBindings later swaps the flags to zero and refreshes only the views whose bits
 * were set. Each click arrives through a ClickCallback carrying an id, which onCallbackClick maps
 * to the speaker, mute or call action.
 */
package app.binding;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.videocall.p2p.util.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import adapter.ImageBindingAdapter;
import callback.ClickCallback;
import app.videocall.incoming.IncomingMeetingViewModel;

public class DialingFragmentBinding
extends CallPanelBinding
implements ClickCallback.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids of views that carry no bound expression to their slot in the array built by
     * mapBindings; slots 7 to 14 are found through this table, while slots 0 to 6 are the bound
     * views whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final View.OnClickListener mCallback43;
    private final View.OnClickListener mCallback44;
    private final View.OnClickListener mCallback45;
    private final ConstraintLayout mboundView0;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 16 alone.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.guideline_top, 7);
        sViewsWithIds.put(R.id.guideline_bottom, 8);
        sViewsWithIds.put(R.id.guideline_start, 9);
        sViewsWithIds.put(R.id.guideline_end, 10);
        sViewsWithIds.put(R.id.dialing_layout_avatar_ripple, 11);
        sViewsWithIds.put(R.id.dialing_layout_action, 12);
        sViewsWithIds.put(R.id.current, 13);
        sViewsWithIds.put(R.id.count, 14);
    }

    public DialingFragmentBinding(DataBindingComponent dataBindingComponent, View view) {
        // 15 is the number of view slots: root 0, bound views 1 to 6 and the id-only views 7 to
        // 14.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 15, sIncludes, sViewsWithIds));
    }

    private DialingFragmentBinding(DataBindingComponent dataBindingComponent, View view, Object[] arrobject) {
        // The 3 tells the base class how many LiveData registrations to track, ids 0, 1 and 2 in
        // executeBindings. Each array index must match its slot, e.g. count is slot 14 and current
        // slot 13, as set in sViewsWithIds.
        super(dataBindingComponent, view, 3, (TextView)arrobject[14], (TextView)arrobject[13], (TextView)arrobject[12], (ImageView)arrobject[5], (ImageView)arrobject[4], (CircleImageView)arrobject[1], (RippleBackground)arrobject[11], (TextView)arrobject[3], (ImageView)arrobject[6], (TextView)arrobject[2], (Guideline)arrobject[8], (Guideline)arrobject[10], (Guideline)arrobject[9], (Guideline)arrobject[7]);
        this.muteIcon.setTag(null);
        this.speakerIcon.setTag(null);
        this.avatarImage.setTag(null);
        this.titleText.setTag(null);
        this.callIcon.setTag(null);
        this.nameText.setTag(null);
        this.mboundView0 = (ConstraintLayout)arrobject[0];
        this.mboundView0.setTag(null);
        this.setRootTag(view);
        // Callback ids 1, 2 and 3 are the values onCallbackClick tests: 1 speaker, 2 mute, 3 call.
        this.mCallback45 = new ClickCallback(this, 3);
        this.mCallback44 = new ClickCallback(this, 2);
        this.mCallback43 = new ClickCallback(this, 1);
        // Schedules the first pass with flag 16, so click listeners are attached and every view is
        // filled.
        this.invalidateAll();
    }

    /**
     * Reached through onFieldChange for registration 0, the title; only field id 0 counts, and it
     * sets bit 1 so that only the title is refreshed.
     */
    private boolean onLiveDataZeroChanged(LiveData<String> liveData, int n) {
        if (n != 0) return false;
        synchronized (this) {
            this.mDirtyFlags |= 1;
            return true;
        }
    }

    /**
     * Registration 2, the name; bit 4 refreshes only nameText.
     */
    private boolean onLiveDataTwoChanged(LiveData<String> liveData, int n) {
        if (n != 0) return false;
        synchronized (this) {
            this.mDirtyFlags |= 4;
            return true;
        }
    }

    /**
     * Registration 1, the avatar URL; bit 2 reloads only the avatar image.
     */
    private boolean onLiveDataOneChanged(LiveData<String> liveData, int n) {
        if (n != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
            return true;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the 8 from setViewModel, means a binding pass is still owed.
            if (this.mDirtyFlags == 0) return false;
            return true;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs: 16 alone makes executeBindings take every branch, because
            // each mask it tests (25, 26, 28 and 16) contains bit 16.
            this.mDirtyFlags = 16;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int n, Object object, int n2) {
        // n is the registration id given to updateLiveDataRegistration: 0 title, 1 avatar URL, 2
        // name. Case 0 falls out of the switch to the title handler below it.
        switch (n) {
            default: {
                return false;
            }
            case 2: {
                return this.onLiveDataTwoChanged((LiveData)object, n2);
            }
            case 1: {
                return this.onLiveDataOneChanged((LiveData)object, n2);
            }
            case 0: 
        }
        return this.onLiveDataZeroChanged((LiveData)object, n2);
    }

    @Override
    public void setViewModel(IncomingMeetingViewModel incomingMeetingViewModel) {
        // Bit 8 is in masks 25, 26 and 28, so a new view model re-reads and re-registers all three
        // LiveData. Listeners are not reattached, since the callbacks read mViewModel at click
        // time.
        this.mViewModel = incomingMeetingViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        // 16 here is a property id for observers of this binding, not a dirty bit.
        this.notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public final void onCallbackClick(int n, View view) {
        boolean bl = false;
        // A null view model turns each tap into a no-op, so taps before setViewModel are dropped.
        if (n == 1) {
            IncomingMeetingViewModel viewModel = this.mViewModel;
            bl = viewModel != null;
            if (bl) {
                viewModel.onSpeakerIconClick();
            }
        } else if (n == 2) {
            IncomingMeetingViewModel viewModel = this.mViewModel;
            bl = viewModel != null;
            if (bl) {
                viewModel.onMuteIconClick();
            }
        } else if (n == 3) {
            IncomingMeetingViewModel viewModel = this.mViewModel;
            bl = viewModel != null;
            if (bl) {
                viewModel.onCallIconClick();
            }
        }
    }

    @Override
    protected void executeBindings() {
        long l;
        synchronized (this) {
            // Reading and clearing under the lock lets changes that arrive during this pass set
            // fresh bits for the next pass instead of being lost.
            l = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Flags 1, 2 and 4 mark the observed LiveData, 8 a new view model, 16 a full rebind.
        IncomingMeetingViewModel callViewModel = this.mViewModel;
        String name = null;
        String title;
        String avatarUrl;
        // Worked case: a name change alone gives l = 4, so only the 28 branch runs; title and
        // avatarUrl stay null but are not written, since their view updates below also need bits
        // from 25 or 26.
        if ((31 & l) != 0) {
            if ((25 & l) != 0) {
                LiveData<String> liveData = callViewModel != null ? callViewModel.getTitle() : null;
                // Registering the current LiveData, or null, replaces the earlier registration in
                // slot 0, so after a view model swap the new title is observed and the old one is
                // not.
                this.updateLiveDataRegistration(0, liveData);
                if (liveData != null) {
                    title = (String)liveData.getValue();
                } else {
                    title = null;
                }
            } else {
                title = null;
            }
            if ((26 & l) != 0) {
                LiveData<String> liveData = callViewModel != null ? callViewModel.getAvatarUrl() : null;
                this.updateLiveDataRegistration(1, liveData);
                if (liveData != null) {
                    avatarUrl = (String)liveData.getValue();
                } else {
                    avatarUrl = null;
                }
            } else {
                avatarUrl = null;
            }
            if ((28 & l) != 0) {
                LiveData<String> liveData = callViewModel != null ? callViewModel.getName() : null;
                this.updateLiveDataRegistration(2, liveData);
                if (liveData != null) {
                    name = (String)liveData.getValue();
                }
            }
        } else {
            title = null;
            avatarUrl = null;
        }
        // Only a full rebind attaches listeners: mute gets callback 2, speaker 1, call 3.
        if ((16 & l) != 0) {
            this.muteIcon.setOnClickListener(this.mCallback44);
            this.speakerIcon.setOnClickListener(this.mCallback43);
            this.callIcon.setOnClickListener(this.mCallback45);
        }
        if ((26 & l) != 0) {
            // The device icon is passed to loadImage as the fallback drawable alongside the URL.
            ImageBindingAdapter.loadImage(this.avatarImage, avatarUrl, AppCompatResources.getDrawable(this.avatarImage.getContext(), R.drawable.ic_contacts_device));
        }
        if ((l & 25) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((l & 28) != 0) {
            TextViewBindingAdapter.setText(this.nameText, name);
        }
    }
}
