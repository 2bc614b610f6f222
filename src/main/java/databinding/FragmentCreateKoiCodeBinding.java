package databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.zendavel.koimeeter.R;
import de.hdodenhof.circleimageview.CircleImageView;
import login.CreateKoiCodeViewModel;

/**
 * Binding for fragment_create_koicode, the screen that creates a KoiCode: the avatar with its
 * photo button, and the name field, two-way bound to CreateKoiCodeViewModel.displayName. Dirty
 * bits: 0x1 displayName, 0x2 view model, 0x4 full rebind.
 */
public class FragmentCreateKoiCodeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The views without expressions take slots 2 and 3; the root and the name field are found
        // by tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.avatar_image, 2);
        sViewsWithIds.put(R.id.photo_button, 3);
    }

    @NonNull
    public final CircleImageView avatarImage;
    @NonNull
    public final AppCompatEditText nameInput;
    @NonNull
    public final ImageButton photoButton;
    @NonNull
    private final ConstraintLayout rootLayout;

    @Nullable
    protected CreateKoiCodeViewModel mViewModel;

    private long mDirtyFlags = -1L;

    /** Writes the typed name back into displayName; dropped while no view model is set. */
    private final InverseBindingListener nameInputListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String name = TextViewBindingAdapter.getTextString(nameInput);
            CreateKoiCodeViewModel viewModel = mViewModel;
            if (viewModel != null) {
                MutableLiveData<String> displayName = viewModel.getDisplayName();
                if (displayName != null) {
                    displayName.setValue(name);
                }
            }
        }
    };

    public FragmentCreateKoiCodeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentCreateKoiCodeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field: slot 0, the displayName LiveData.
        super(bindingComponent, root, 1);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameInput = (AppCompatEditText) bindings[1];
        this.nameInput.setTag(null);
        this.avatarImage = (CircleImageView) bindings[2];
        this.photoButton = (ImageButton) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static FragmentCreateKoiCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentCreateKoiCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return inflateInternal(inflater, R.layout.fragment_create_koicode, root, attachToRoot, component);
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
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public void setViewModel(@Nullable CreateKoiCodeViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Nullable
    public CreateKoiCodeViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CreateKoiCodeViewModel viewModel = mViewModel;
        String displayName = null;
        if ((dirtyFlags & 0x7L) != 0) {
            MutableLiveData<String> displayNameData = viewModel != null ? viewModel.getDisplayName() : null;
            updateLiveDataRegistration(0, displayNameData);
            displayName = displayNameData != null ? displayNameData.getValue() : null;
            // setText leaves the field alone when it already shows this text, so the echo of a
            // typed name does not move the cursor.
            TextViewBindingAdapter.setText(this.nameInput, displayName);
        }
        // The watcher reads the view model when the text changes, so it is installed once.
        if ((dirtyFlags & 0x4L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, nameInputListener);
        }
    }
}
