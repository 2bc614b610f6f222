/*
 * Keeps a contact's details and the view model's koi-code search state on screen, redrawing only
 * the views whose inputs changed. Setters and LiveData observers each set a bit in mDirtyFlags and
 * ask for a rebind. executeBindings then takes and clears those bits under the lock, reads only
 * the inputs they cover, and applies visibility, text and avatar updates. Two paths lead back into
 * the view model: text typed in editKoicode is copied into its koi-code LiveData by an inverse
 * listener, and a tap on mDeleteButton calls onAddButtonClick with the current contacts. LiveData
 * sources are watched only after executeBindings registers them in slots 0 to 4.
 */
package app.binding;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.Contacts;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import common.AvatarHolder;
import adapter.ImageBindingAdapter;
import callback.ClickCallback;
import qrscanner.EnterKoiCodeViewModel;

public class ContactDetailBinding extends FragmentEnterKoicodeBinding implements ClickCallback.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views that are found by id rather than by
     * binding tag; here only title_koicode, in slot 10.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout mRootLayout;
    @NonNull
    private final AppCompatButton mDeleteButton;
    @NonNull
    private final CircleImageView mAvatarImage;
    @NonNull
    private final ProgressBar mProgressBar;
    @NonNull
    private final NestedScrollView mDetailScrollView;
    @NonNull
    private final NestedScrollView mScrollView;
    /**
     * Routes clicks through ClickCallback to onCallbackClick; it is attached to mDeleteButton only
     * on a full rebind.
     */
    private final View.OnClickListener mDeleteClickListener;
    /**
     * Two-way path for editKoicode: it runs when the field's text changes and copies that text
     * into viewModel.getKoiCodeInput(). Nothing is written if the view model or its LiveData is
     * null.
     */
    private InverseBindingListener mKoiCodeCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewModel.getKoiCodeInput()
            String s = TextViewBindingAdapter.getTextString(ContactDetailBinding.this.editKoicode);
            // localize variables for thread safety
            // viewModel
            EnterKoiCodeViewModel viewModel = ContactDetailBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            // viewModel.getKoiCodeInput()
            LiveData<String> viewModelKoiCodeInput = null;
            // viewModel.getKoiCodeInput() != null
            boolean viewModelKoiCodeInputJavaLangObjectNull = false;
            // viewModel.getKoiCodeInput().setValue(s)
            MutableLiveData<String> viewModelGetKoiCodeInputN = null;

            if (viewModelJavaLangObjectNull) {

                viewModelKoiCodeInput = viewModel.getKoiCodeInput();

                viewModelKoiCodeInputJavaLangObjectNull = (viewModelKoiCodeInput) != (null);
                if (viewModelKoiCodeInputJavaLangObjectNull) {

                    // The cast assumes getKoiCodeInput() returns a MutableLiveData; a plain
                    // LiveData would throw ClassCastException here.
                    viewModelGetKoiCodeInputN = ((MutableLiveData<String>) (viewModelKoiCodeInput));
                    // setValue reaches the slot 4 observer, which sets 0x10 and later rebinds
                    // editKoicode with the same text. TextViewBindingAdapter.setText leaves the
                    // view alone when the text is unchanged, so the round trip stops there.
                    viewModelGetKoiCodeInputN.setValue(s);
                }
            }
        }
    };
    /**
     * Bit map: 0x1 searching LiveData (slot 0), 0x2 slot 1, 0x4 search-failed LiveData (slot 2),
     * 0x8 user-found LiveData (slot 3), 0x10 koi-code input (slot 4), 0x20 contacts, 0x40
     * viewModel, 0x80 full rebind. Starting at -1 sets every bit, so hasPendingBindings is true
     * until the constructor's invalidateAll narrows it to 0x80.
     */
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_koicode, 10);
    }

    public ContactDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {

        // 11 is the size of the bindings array, covering slots 0 to 10 as used below. The slots
        // are filled from binding tags or, for slot 10, from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ContactDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observable slots, matching the local ids 0 to 4 that onFieldChange
        // handles.
        super(bindingComponent, root, 5
            , (TextView) bindings[5]
            , (MaterialEditText) bindings[1]
            , (TextView) bindings[6]
            , (LinearLayoutCompat) bindings[3]
            , (TextView) bindings[10]
        );
        // These calls clear the tags that mapBindings used to find each view. Slot 10 was found by
        // id, so it is not among them.
        this.textEnterTitle.setTag(null);
        this.editKoicode.setTag(null);
        this.textKoicode.setTag(null);
        this.layoutEnterKoicode.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mScrollView = (NestedScrollView) bindings[2];
        this.mScrollView.setTag(null);
        this.mAvatarImage = (CircleImageView) bindings[4];
        this.mAvatarImage.setTag(null);
        this.mDeleteButton = (AppCompatButton) bindings[7];
        this.mDeleteButton.setTag(null);
        this.mDetailScrollView = (NestedScrollView) bindings[8];
        this.mDetailScrollView.setTag(null);
        this.mProgressBar = (ProgressBar) bindings[9];
        this.mProgressBar.setTag(null);
        setRootTag(root);
        // Id 1 is the only source id this binding creates, so onCallbackClick does not branch on it.
        this.mDeleteClickListener = new ClickCallback(this, 1);
        // Sets only 0x80 and schedules the first pass, which reads every input and attaches the
        // listeners.
        invalidateAll();
    }

    /**
     * An onChange handler runs when an observed slot reports a change. fieldId 0 means the whole
     * object changed: the handler sets its bit and returns true, which makes the base class
     * request a rebind. Any other fieldId returns false and nothing is redrawn.
     */
    private boolean onChangeViewModel(AvatarHolder ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 4 holds the koi-code input LiveData; its bit 0x10 refreshes the text of editKoicode.
     */
    private boolean onChangeDisplayNameData(MutableLiveData<String> DisplayNameData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 0 holds viewModel.getSearchingLiveData(); its bit 0x1 drives only the progress bar.
     */
    private boolean onChangeLoadingData(LiveData<Boolean> LoadingData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 2 holds the search-failed LiveData; its bit 0x4 drives only mDetailScrollView.
     */
    private boolean onChangeVisibilityData(LiveData<Boolean> VisibilityData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 3 holds the user-found LiveData; its bit 0x8 drives layoutEnterKoicode and mScrollView.
     */
    private boolean onChangeAvatarData(LiveData<Boolean> AvatarData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the initial -1, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x80 alone falls inside every mask used in executeBindings,
            // so the next pass recomputes everything.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was given to updateLiveDataRegistration; an unknown slot
        // returns false.
        switch (localFieldId) {
            case 0:
                return onChangeLoadingData((LiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeViewModel((AvatarHolder) object, fieldId);
            case 2:
                return onChangeVisibilityData((LiveData<Boolean>) object, fieldId);
            case 3:
                return onChangeAvatarData((LiveData<Boolean>) object, fieldId);
            case 4:
                return onChangeDisplayNameData((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setClickHandler(@Nullable AvatarHolder ClickHandler) {
        // Stores the handler only: no dirty bit is set and no rebind is requested.
        this.clickHandler = ClickHandler;
    }
    /**
     * Marks 0x20 and schedules a pass; the views change on that later pass, not during this call.
     */
    @Override
    public void setContacts(@Nullable Contacts Contacts) {
        this.contacts = Contacts;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * 0x40 is part of every view-model mask (0xc1, 0xc4, 0xc8, 0xd0). A new view model therefore
     * causes all four LiveData sources to be read and registered again, and editKoicode to be
     * rewritten.
     */
    @Override
    public void setViewModel(@Nullable EnterKoiCodeViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * Reads contacts and viewModel at click time, so a tap uses whatever was last set even if no
     * rebind has run yet. contacts may be null and is passed on unchanged; a null view model makes
     * the tap do nothing.
     */
    @Override
    public final void onCallbackClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // contacts
        Contacts contacts = this.contacts;
        // viewModel
        EnterKoiCodeViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onAddButtonClick(contacts);
        }
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the bits in one locked step means a change that arrives during this
        // pass sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field component contacts
        Contacts contacts = this.contacts;
        // field component viewModel
        EnterKoiCodeViewModel viewModel = this.viewModel;
        // 0xa0 is contacts (0x20) or a full rebind (0x80); only then are the contact texts and the
        // avatar recomputed.
        long contactsDirtyFlags = dirtyFlags & 0xa0L;
        // field component contacts != null
        boolean contactsJavaLangObjectNull;
        // field component resources.getString(R.string.my_koicode, koiCode)
        String myKoicodeText;
        // field component displayName
        String contactsDisplayName;
        if (contactsDirtyFlags != 0) {
            // field component koiCode
            String contactsKoiCode;
            if (contacts != null) {
                // read contacts.getKoiCode()
                contactsKoiCode = contacts.getKoiCode();
                // read contacts.getDisplayName()
                contactsDisplayName = contacts.getDisplayName();
            } else {
                contactsKoiCode = null;
                contactsDisplayName = null;
            }
            contactsJavaLangObjectNull = (contacts) != (null);
            if (contactsDirtyFlags != 0) {
                if (contactsJavaLangObjectNull) {
                    // Bits above 0x80 exist only in this local copy. 0x800 and 0x8000 record a
                    // non-null contacts, 0x400 and 0x4000 a null one, and they gate the
                    // device-type and avatar reads below.
                    dirtyFlags |= 0x800L | 0x8000L;
                } else {
                    dirtyFlags |= 0x400L | 0x4000L;
                }
            }
            // read resources.getString(R.string.my_koicode, koiCode)
            myKoicodeText = this.textKoicode.getResources().getString(R.string.my_koicode, contactsKoiCode);
        } else {
            contactsJavaLangObjectNull = false;
            myKoicodeText = null;
            contactsDisplayName = null;
        }
        int progressBarVisibility;
        int detailScrollViewVisibility;
        int enterKoicodeVisibility;
        // field component viewModel.getKoiCodeInput().getValue()
        String viewModelKoiCodeInputValue;
        // 0xdd covers the four LiveData bits 0x1, 0x4, 0x8 and 0x10 plus 0x40 and 0x80. Contacts
        // (0x20) alone skips this block: with dirtyFlags 0x20, the three visibilities and
        // editKoicode are left untouched.
        if ((dirtyFlags & 0xddL) != 0) {
            long searchingDirtyFlags = dirtyFlags & 0xc1L;
            if (searchingDirtyFlags != 0) {
                LiveData<Boolean> viewModelSearchingLiveData;
                if (viewModel != null) {
                    // read viewModel.getSearchingLiveData()
                    viewModelSearchingLiveData = viewModel.getSearchingLiveData();
                } else {
                    viewModelSearchingLiveData = null;
                }
                // Registering in slot 0 replaces any LiveData held there before, so later changes
                // reach onChangeLoadingData. LiveData is only observed once a lifecycle owner has
                // been set on the binding.
                updateLiveDataRegistration(0, viewModelSearchingLiveData);
                // safeUnbox turns a null LiveData or a null value into false, so the progress bar
                // is GONE until searching is true.
                boolean searching = ViewDataBinding.safeUnbox(viewModelSearchingLiveData != null ? viewModelSearchingLiveData.getValue() : null);
                if (searchingDirtyFlags != 0) {
                    dirtyFlags |= searching ? 0x20000L : 0x10000L;
                }
                progressBarVisibility = searching ? View.VISIBLE : View.GONE;
            } else {
                // 0 equals View.VISIBLE but is never applied, because the progress bar's
                // setVisibility at the end runs under the same 0xc1 mask.
                progressBarVisibility = 0;
            }
            long searchFailedDirtyFlags = dirtyFlags & 0xc4L;
            if (searchFailedDirtyFlags != 0) {
                LiveData<Boolean> viewModelSearchFailedLiveData;
                if (viewModel != null) {
                    // read viewModel.getSearchFailedLiveData()
                    viewModelSearchFailedLiveData = viewModel.getSearchFailedLiveData();
                } else {
                    viewModelSearchFailedLiveData = null;
                }
                updateLiveDataRegistration(2, viewModelSearchFailedLiveData);
                boolean searchFailed = ViewDataBinding.safeUnbox(viewModelSearchFailedLiveData != null ? viewModelSearchFailedLiveData.getValue() : null);
                if (searchFailedDirtyFlags != 0) {
                    dirtyFlags |= searchFailed ? 0x200L : 0x100L;
                }
                // Example: a new view model (0x40) whose search-failed value is true makes
                // mDetailScrollView VISIBLE; a null or false value makes it GONE.
                detailScrollViewVisibility = searchFailed ? View.VISIBLE : View.GONE;
            } else {
                detailScrollViewVisibility = 0;
            }
            long userFoundDirtyFlags = dirtyFlags & 0xc8L;
            if (userFoundDirtyFlags != 0) {
                LiveData<Boolean> viewModelUserFoundLiveData;
                if (viewModel != null) {
                    // read viewModel.getUserFoundLiveData()
                    viewModelUserFoundLiveData = viewModel.getUserFoundLiveData();
                } else {
                    viewModelUserFoundLiveData = null;
                }
                updateLiveDataRegistration(3, viewModelUserFoundLiveData);
                boolean userFound = ViewDataBinding.safeUnbox(viewModelUserFoundLiveData != null ? viewModelUserFoundLiveData.getValue() : null);
                if (userFoundDirtyFlags != 0) {
                    dirtyFlags |= userFound ? 0x2000L : 0x1000L;
                }
                // The same value is applied to both layoutEnterKoicode and mScrollView.
                enterKoicodeVisibility = userFound ? View.VISIBLE : View.GONE;
            } else {
                enterKoicodeVisibility = 0;
            }
            if ((dirtyFlags & 0xd0L) != 0) {
                LiveData<String> viewModelKoiCodeInput;
                if (viewModel != null) {
                    // read viewModel.getKoiCodeInput()
                    viewModelKoiCodeInput = viewModel.getKoiCodeInput();
                } else {
                    viewModelKoiCodeInput = null;
                }
                // Slot 4 keeps the koi-code input observed, so changes made on the view model side
                // (bit 0x10) refresh the field.
                updateLiveDataRegistration(4, viewModelKoiCodeInput);
                if (viewModelKoiCodeInput != null) {
                    viewModelKoiCodeInputValue = viewModelKoiCodeInput.getValue();
                } else {
                    viewModelKoiCodeInputValue = null;
                }
            } else {
                viewModelKoiCodeInputValue = null;
            }
        } else {
            viewModelKoiCodeInputValue = null;
            progressBarVisibility = 0;
            detailScrollViewVisibility = 0;
            enterKoicodeVisibility = 0;
        }
        // read contacts.getAvatarGlobal()
        String contactsAvatarGlobal = (dirtyFlags & 0x8000L) != 0 && contacts != null ? contacts.getAvatarGlobal() : null;
        long deviceTypeDirtyFlags = dirtyFlags & 0x800L;
        Drawable avatarPlaceholder;
        // 0x800 is set only when contacts was non-null in this pass. "NAS" or "QNE" pick the
        // device icon.
        if (deviceTypeDirtyFlags != 0) {
            // read contacts.getDeviceType() is "NAS" or "QNE"
            boolean deviceTypeContainsNASQNE = contacts != null
                    && ("NAS".equals(contacts.getDeviceType()) || "QNE".equals(contacts.getDeviceType()));
            if (deviceTypeDirtyFlags != 0) {
                dirtyFlags |= deviceTypeContainsNASQNE ? 0x80000L : 0x40000L;
            }
            avatarPlaceholder = deviceTypeContainsNASQNE
                    ? AppCompatResources.getDrawable(this.mAvatarImage.getContext(), R.drawable.ic_contacts_device)
                    : AppCompatResources.getDrawable(this.mAvatarImage.getContext(), R.drawable.ic_default_avatar);
        } else {
            avatarPlaceholder = null;
        }
        // When contacts is null, the placeholder falls back to the default avatar and no URL is
        // passed. Example: a contact of device type NAS gets the device icon plus its
        // getAvatarGlobal URL. When 0xa0 is clear, both values are nulled but not used, as
        // loadImage sits under the same mask.
        long avatarDirtyFlags = dirtyFlags & 0xa0L;
        if (avatarDirtyFlags != 0) {
            if (!contactsJavaLangObjectNull) {
                avatarPlaceholder = AppCompatResources.getDrawable(this.mAvatarImage.getContext(), R.drawable.ic_default_avatar);
            }
            if (!contactsJavaLangObjectNull) {
                contactsAvatarGlobal = null;
            }
        } else {
            avatarPlaceholder = null;
            contactsAvatarGlobal = null;
        }
        if (avatarDirtyFlags != 0) {
            TextViewBindingAdapter.setText(this.textEnterTitle, contactsDisplayName);
            TextViewBindingAdapter.setText(this.textKoicode, myKoicodeText);
            ImageBindingAdapter.loadImage(this.mAvatarImage, contactsAvatarGlobal, avatarPlaceholder);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            TextViewBindingAdapter.setText(this.editKoicode, viewModelKoiCodeInputValue);
        }
        // 0x80 comes only from invalidateAll, so the text watcher and the click listener are
        // attached on the first pass and on any later full invalidation, not on every rebind.
        if ((dirtyFlags & 0x80L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.editKoicode, null, null, null, mKoiCodeCallback);
            this.mDeleteButton.setOnClickListener(mDeleteClickListener);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            this.layoutEnterKoicode.setVisibility(enterKoicodeVisibility);
            this.mScrollView.setVisibility(enterKoicodeVisibility);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            this.mDetailScrollView.setVisibility(detailScrollViewVisibility);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            this.mProgressBar.setVisibility(progressBarVisibility);
        }
    }
}
