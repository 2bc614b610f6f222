/*
 * Connects a contact edit form to a CustomizeNameViewModel. A name field and a code field stay in
 * two-way sync with LiveData, and an avatar image is loaded from a URL with a placeholder chosen
 * by device type. Five observed slots each set one bit in mDirtyFlags: slot 0 sets 1, slot 1 sets
 * 2, slot 2 sets 4, slot 3 sets 8 and slot 4 sets 0x10. setViewModel sets 0x20 and invalidateAll
 * sets 0x40. executeBindings takes and clears the bits and updates only the views whose mask
 * overlaps them. The two InverseBindingListener fields write typed text back into the view model.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import common.AvatarHolder;
import adapter.ImageBindingAdapter;
import app.main2.CustomizeNameViewModel;
import com.rengwuxian.materialedittext.MaterialEditText;
import de.hdodenhof.circleimageview.CircleImageView;

@SuppressWarnings("unchecked")
public class ContactEditBinding extends ContactFieldsBinding {

	@Nullable
	private static final IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sViewsWithIds = new SparseIntArray();
		// Label views found by id. They fill slots 4 and 5, after the tagged slots 0 to 3.
		sViewsWithIds.put(com.zendavel.koimeeter.R.id.textView4, 4);
		sViewsWithIds.put(com.zendavel.koimeeter.R.id.textView5, 5);
	}

	// views
	@NonNull
	private final ConstraintLayout mRootLayout;
	// dirty flag
	private long mDirtyFlags = -1L;

	public ContactEditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// mapBindings fills 6 slots: 0 the root layout, 1 the avatar image, 2 the name field, 3
		// the code field, and 4 and 5 the labels.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
	}

	private ContactEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The 5 is the number of observed slots, matching the five cases in onFieldChange.
		super(bindingComponent, root, 5, (MaterialEditText) bindings[2], (MaterialEditText) bindings[3], (CircleImageView) bindings[1], (TextView) bindings[4], (TextView) bindings[5]);
		nameField.setTag(null);
		koiCodeEditText.setTag(null);
		mRootLayout = (ConstraintLayout) bindings[0];
		mRootLayout.setTag(null);
		avatarImage.setTag(null);
		setRootTag(root);
		// Sets flag 0x40, which lies in every mask executeBindings tests, so the first pass also
		// attaches the text watchers.
		invalidateAll();
	}

	private boolean onAvatarChanged(AvatarHolder value,
	                                int fieldId) {
		// A fieldId other than 0 is ignored. Bit 4 lies in none of the masks 0x63, 0x68, 0x70 or
		// 0x40, so this change alone updates no view.
		if (fieldId != 0) {
			return false;
		}
		synchronized (this) {
			mDirtyFlags |= 4L;
		}
		return true;
	}

	private boolean onChangeAvatarGlobalLive(MutableLiveData<String> value,
	                               int fieldId) {
		if (fieldId != 0) {
			return false;
		}
		synchronized (this) {
			// Bit 2 lies in mask 0x63, so a new avatar URL reloads the image and also recomputes
			// the placeholder.
			mDirtyFlags |= 2L;
		}
		return true;
	}

	private boolean onChangeCustomizeNameLive(MutableLiveData<String> value,
	                               int fieldId) {
		if (fieldId != 0) {
			return false;
		}
		synchronized (this) {
			// Bit 0x10 is only in mask 0x70, so just the name field is rewritten.
			mDirtyFlags |= 0x10L;
		}
		return true;
	}

	private boolean onChangeDeviceTypeLive(MutableLiveData<String> value,
	                              int fieldId) {
		if (fieldId != 0) {
			return false;
		}
		synchronized (this) {
			// Bit 1 selects mask 0x63, so a device type change can swap the placeholder and
			// reloads the avatar.
			mDirtyFlags |= 1L;
		}
		return true;
	}

	private boolean onChangeKoiCodeLive(MutableLiveData<String> value,
	                               int fieldId) {
		if (fieldId != 0) {
			return false;
		}
		synchronized (this) {
			// Bit 8 is only in mask 0x68, which covers the code field alone.
			mDirtyFlags |= 8L;
		}
		return true;
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Any nonzero bit counts as pending, including the initial -1 before the constructor's
			// invalidateAll.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Assigning 0x40 is enough for a full pass, because every mask includes it.
			mDirtyFlags = 0x40L;
		}
		requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Slots 0, 1, 3 and 4 are the ones executeBindings registers with LiveData. Unknown slots
		// return false.
		switch (localFieldId) {
			case 0:
				return onChangeDeviceTypeLive((MutableLiveData<String>) object, fieldId);
			case 1:
				return onChangeAvatarGlobalLive((MutableLiveData<String>) object, fieldId);
			case 2:
				return onAvatarChanged((AvatarHolder) object, fieldId);
			case 3:
				return onChangeKoiCodeLive((MutableLiveData<String>) object, fieldId);
			case 4:
				return onChangeCustomizeNameLive((MutableLiveData<String>) object, fieldId);
		}
		return false;
	}

	@Override
	public void setBuilder(@Nullable AvatarHolder Avatar) {
		// Stores the holder without setting a dirty bit or requesting a rebind, and no mask in
		// executeBindings reads it.
		mBuilder = Avatar;
	}

	@Override
	public void setViewModel(@Nullable CustomizeNameViewModel ViewModel) {
		this.mViewModel = ViewModel;
		synchronized (this) {
			// Bit 0x20 is in masks 0x63, 0x68 and 0x70, so a new view model rereads all four
			// LiveData values. The text watchers are tied to 0x40 and are not touched.
			mDirtyFlags |= 0x20L;
		}
		notifyPropertyChanged(16);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Read and clear happen under one lock, so a change arriving mid-pass sets bits for
			// the next pass instead of being lost.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// viewModel.getCustomizeNameLive()
		androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGetCustomizeNameLive = null;
		// viewModel
		CustomizeNameViewModel ViewModel = mViewModel;
		// placeholder picked by the device type
		android.graphics.drawable.Drawable placeholderDrawable = null;
		// viewModel.getKoiCodeLive()
		androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGetKoiCodeLive = null;
		// viewModel.getDeviceTypeLive().getValue() is "NAS" or "QNE"
		boolean viewModelDeviceTypeIsDevice = false;
		// viewModel.getAvatarGlobalLive().getValue()
		java.lang.String ViewModelGetAvatarGlobalLiveGetValue = null;
		// viewModel.getCustomizeNameLive().getValue()
		java.lang.String ViewModelGetCustomizeNameLiveGetValue = null;
		// viewModel.getDeviceTypeLive().getValue()
		java.lang.String ViewModelGetDeviceTypeLiveGetValue = null;
		// viewModel.getKoiCodeLive().getValue()
		java.lang.String ViewModelGetKoiCodeLiveGetValue = null;
		// viewModel.getDeviceTypeLive()
		androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGetDeviceTypeLive = null;
		// viewModel.getAvatarGlobalLive()
		androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGetAvatarGlobalLive = null;

		// 0x7b contains every bit except 4, so a lone AvatarHolder change skips this whole block.
		if ((dirtyFlags & 0x7bL) != 0) {

			if ((dirtyFlags & 0x63L) != 0) {

				// Device type and avatar URL are read together because one mask, 0x63, covers
				// both. With no view model, both stay null.
				if (ViewModel != null) {
					// read viewModel.getDeviceTypeLive()
					ViewModelGetDeviceTypeLive = ViewModel.getDeviceTypeLive();
					// read viewModel.getAvatarGlobalLive()
					ViewModelGetAvatarGlobalLive = ViewModel.getAvatarGlobalLive();
				}

				// Registering slots 0 and 1 on the current view model's LiveData makes them the
				// sources of later onFieldChange calls for those slots.
				updateLiveDataRegistration(0, ViewModelGetDeviceTypeLive);
				updateLiveDataRegistration(1, ViewModelGetAvatarGlobalLive);


				// read viewModel.getDeviceTypeLive().getValue()
				ViewModelGetDeviceTypeLiveGetValue = ViewModelGetDeviceTypeLive != null ? ViewModelGetDeviceTypeLive.getValue() : null;

				// read viewModel.getAvatarGlobalLive().getValue()
				ViewModelGetAvatarGlobalLiveGetValue = ViewModelGetAvatarGlobalLive != null ? ViewModelGetAvatarGlobalLive.getValue() : null;


				// read viewModel.getDeviceTypeLive().getValue() is "NAS" or "QNE"
				viewModelDeviceTypeIsDevice = "NAS".equals(ViewModelGetDeviceTypeLiveGetValue) || "QNE".equals(ViewModelGetDeviceTypeLiveGetValue);
				if ((dirtyFlags & 0x63L) != 0) {
					// Example: a device type of "NAS" or "QNE" makes the drawable call below pick
					// ic_contacts_device. "nas" in lower case, any other text, or null picks
					// ic_contacts_default, because equals is case sensitive and is called on the
					// literal.
					if (viewModelDeviceTypeIsDevice) {
						dirtyFlags |= 0x100L;
					} else {
						dirtyFlags |= 0x80L;
					}
				}

				// api getDrawable(context, boolean ? constantInt : constantInt)
				placeholderDrawable = AppCompatResources.getDrawable(avatarImage.getContext(), ((viewModelDeviceTypeIsDevice) ? (com.zendavel.koimeeter.R.drawable.ic_contacts_device) : (com.zendavel.koimeeter.R.drawable.ic_contacts_default)));
			}
			if ((dirtyFlags & 0x68L) != 0) {

				if (ViewModel != null) {
					// read viewModel.getKoiCodeLive()
					ViewModelGetKoiCodeLive = ViewModel.getKoiCodeLive();
				}

				// Slot 3 now follows the current view model's code LiveData. With no view model,
				// the field is handed null text.
				updateLiveDataRegistration(3, ViewModelGetKoiCodeLive);


				// read viewModel.getKoiCodeLive().getValue()
				ViewModelGetKoiCodeLiveGetValue = ViewModelGetKoiCodeLive != null ? ViewModelGetKoiCodeLive.getValue() : null;
			}
			if ((dirtyFlags & 0x70L) != 0) {

				if (ViewModel != null) {
					// read viewModel.getCustomizeNameLive()
					ViewModelGetCustomizeNameLive = ViewModel.getCustomizeNameLive();
				}

				// Same as slot 3, but for slot 4 and the name LiveData.
				updateLiveDataRegistration(4, ViewModelGetCustomizeNameLive);


				// read viewModel.getCustomizeNameLive().getValue()
				ViewModelGetCustomizeNameLiveGetValue = ViewModelGetCustomizeNameLive != null ? ViewModelGetCustomizeNameLive.getValue() : null;
			}
		}
		// batch finished
		if ((dirtyFlags & 0x70L) != 0) {
			// api setText(_view, text)
			TextViewBindingAdapter.setText(this.nameField, ViewModelGetCustomizeNameLiveGetValue);
		}
		// Only invalidateAll sets 0x40, so each field gets its watcher on the first pass. Passing
		// only the last argument hooks the inverse listener without before- or on-change
		// callbacks.
		if ((dirtyFlags & 0x40L) != 0) {
			// api setTextWatcher(editText, beforeTextChanged, onTextChanged, afterTextChanged, textWatcher)
			TextViewBindingAdapter.setTextWatcher(this.nameField, null, null, null, mNameFieldTextChanged);
			// api setTextWatcher(editText, beforeTextChanged, onTextChanged, afterTextChanged, textWatcher)
			TextViewBindingAdapter.setTextWatcher(this.koiCodeEditText, null, null, null, mKoiCodeTextChanged);
		}
		if ((dirtyFlags & 0x68L) != 0) {
			// api setText(_view, text)
			TextViewBindingAdapter.setText(this.koiCodeEditText, ViewModelGetKoiCodeLiveGetValue);
		}
		// The URL and placeholder are computed under the same mask, so loadImage always gets a
		// pair from the same pass.
		if ((dirtyFlags & 0x63L) != 0) {
			// api loadAvatar(circleImageView, url, placeHolder)
			ImageBindingAdapter.loadImage(this.avatarImage, ViewModelGetAvatarGlobalLiveGetValue, placeholderDrawable);
		}
	}
	// inverse binding listeners
	private InverseBindingListener mNameFieldTextChanged = new InverseBindingListener() {
		// Runs when the name field's text changes and copies the current text into the view
		// model's name LiveData.
		@Override
		public void onChange() {
			// TextViewBindingAdapter.getTextString(firstText)
			java.lang.String androidDatabindingAdaptersTextViewBindingAdapterGetTextStringFirstText = null;
			// viewModel
			CustomizeNameViewModel ViewModel = mViewModel;
			// TextViewBindingAdapter.getTextString(firstText)
			androidDatabindingAdaptersTextViewBindingAdapterGetTextStringFirstText = TextViewBindingAdapter.getTextString(nameField);
			// viewModel != null
			boolean ViewModelJavaLangObjectNull = false;
			// viewModel
			ViewModelJavaLangObjectNull = (ViewModel) != (null);
			// With no view model, or with a null name LiveData, the typed text is not stored
			// anywhere.
			if (ViewModelJavaLangObjectNull) {

				// viewModel.getCustomizeNameLive() != null
				boolean ViewModelGetCustomizeNameLiveJavaLangObjectNull = false;
				// viewModel.getCustomizeNameLive()
				androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGetCustomizeNameLive = null;


				ViewModelGetCustomizeNameLive = ViewModel.getCustomizeNameLive();

				ViewModelGetCustomizeNameLiveJavaLangObjectNull = (ViewModelGetCustomizeNameLive) != (null);
				if (ViewModelGetCustomizeNameLiveJavaLangObjectNull) {

					// Writing back triggers slot 4 and a rebind of nameField.
					// TextViewBindingAdapter.setText leaves unchanged text alone, so the echo
					// stops there. setValue must run on the main thread, where text change
					// callbacks arrive.
					ViewModelGetCustomizeNameLive.setValue(((java.lang.String) (androidDatabindingAdaptersTextViewBindingAdapterGetTextStringFirstText)));
				}
			}
		}
	};
	/**
	 * Same round trip as the name listener, but for the code field. The text goes into the code
	 * LiveData, whose change sets bit 8 and rewrites koiCodeEditText on the next pass.
	 */
	private InverseBindingListener mKoiCodeTextChanged = new InverseBindingListener() {
		@Override
		public void onChange() {
			// TextViewBindingAdapter.getTextString(secondText)
			java.lang.String androidDatabindingAdaptersTextViewBindingAdapterGetTextStringSecondText = null;
			// viewModel
			CustomizeNameViewModel ViewModel = mViewModel;
			// TextViewBindingAdapter.getTextString(secondText)
			androidDatabindingAdaptersTextViewBindingAdapterGetTextStringSecondText = TextViewBindingAdapter.getTextString(koiCodeEditText);
			// viewModel != null
			boolean ViewModelJavaLangObjectNull = false;
			// viewModel
			ViewModelJavaLangObjectNull = (ViewModel) != (null);
			if (ViewModelJavaLangObjectNull) {

				// viewModel.getKoiCodeLive() != null
				boolean ViewModelGetKoiCodeLiveJavaLangObjectNull = false;
				// viewModel.getKoiCodeLive()
				androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGetKoiCodeLive = null;


				ViewModelGetKoiCodeLive = ViewModel.getKoiCodeLive();

				ViewModelGetKoiCodeLiveJavaLangObjectNull = (ViewModelGetKoiCodeLive) != (null);
				// A null view model or null LiveData drops the typed code.
				if (ViewModelGetKoiCodeLiveJavaLangObjectNull) {

					ViewModelGetKoiCodeLive.setValue(((java.lang.String) (androidDatabindingAdaptersTextViewBindingAdapterGetTextStringSecondText)));
				}
			}
		}
	};
}
