/*
 * Binds a dial pad of twelve image buttons to a DialpadViewModel. All twelve share one click
 * handler that forwards to the view model, and one button's visibility follows the view model's
 * emptyHint LiveData. Bits in mDirtyFlags record what changed: 1 for the LiveData in slot 0, 2 for
 * setViewModel and 4 for invalidateAll. executeBindings clears them, reapplies click listeners
 * only when bit 2 or 4 is set, and recomputes visibility on any bit.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import app.main2.DialpadViewModel;

public class ControlPanelBinding extends ControlButtonsBindingBase {
	
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	
	static {
		sViewsWithIds = new SparseIntArray();
		// The one view found by id rather than by tag, in slot 13. It is passed to the base class
		// but gets no click listener here.
		sViewsWithIds.put(com.zendavel.koimeeter.R.id.imageButton, 13);
	}
	
	// views
	@NonNull
	private final ConstraintLayout rootLayout;
	// dirty flag
	private long mDirtyFlags = -1L;
	/**
	 * Created on the first pass that has a view model, then reused and rebound afterwards.
	 */
	private ControlPanelBinding.ControlClickHandler clickHandler;
	// Listener Stub Implementations
	// callback impls
	public static class ControlClickHandler implements View.OnClickListener {
		private DialpadViewModel handler;
		
		public ControlClickHandler bind(DialpadViewModel value) {
			this.handler = value;
			// Returns null for a null model, so a caller would set a null listener instead of a
			// handler with no target.
			return (handler) == (null) ? null : this;
		}
		
		@Override
		public void onClick(android.view.View arg0) {
			// Every button reports to the same view model method, and the clicked view is what
			// tells the buttons apart.
			this.handler.onViewClicked(arg0);
		}
	}
	
	public ControlPanelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// 14 slots: 0 the root layout, 1 to 12 the tagged buttons, and 13 the id-mapped button.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
	}
	
	private ControlPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// localFieldCount is 1 because only the emptyHint LiveData is observed.
		super(bindingComponent, root, 1, (ImageButton) bindings[12], (ImageButton) bindings[11], (ImageButton) bindings[10], (ImageButton) bindings[1], (ImageButton) bindings[2], (ImageButton) bindings[3], (ImageButton) bindings[4], (ImageButton) bindings[5], (ImageButton) bindings[6], (ImageButton) bindings[7], (ImageButton) bindings[8], (ImageButton) bindings[9], (ImageButton) bindings[13]);
		dialButton12.setTag(null);
		dialButton11.setTag(null);
		dialButton10.setTag(null);
		dialButton1.setTag(null);
		dialButton2.setTag(null);
		dialButton3.setTag(null);
		dialButton4.setTag(null);
		dialButton5.setTag(null);
		dialButton6.setTag(null);
		dialButton7.setTag(null);
		dialButton8.setTag(null);
		dialButton9.setTag(null);
		rootLayout = (ConstraintLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}
	
	private boolean onPlayingChanged(MutableLiveData<Boolean> value,
	                                 int fieldId) {
		// Handles slot 0, which executeBindings registers with getEmptyHint(). Bit 1 makes the
		// next pass recompute visibility.
		if (fieldId != 0) {
			return false;
		}
		synchronized (this) {
			mDirtyFlags |= 1L;
		}
		return true;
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
			// Bit 4 lies in both masks 7 and 6, so the first pass sets listeners and visibility.
			mDirtyFlags = 4L;
		}
		requestRebind();
	}
	
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onPlayingChanged((MutableLiveData<Boolean>) object, fieldId);
		}
		return false;
	}
	
	@Override
	public void setViewModel(@Nullable DialpadViewModel ViewModel) {
		this.mViewModel = ViewModel;
		synchronized (this) {
			// Bit 2 lies in masks 6 and 7, so a new view model rebinds the click handler and
			// re-reads emptyHint.
			mDirtyFlags |= 2L;
		}
		notifyPropertyChanged(16);
		super.requestRebind();
	}
	
	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Read and clear happen under the lock, so a change during this pass marks the next
			// one.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// viewModel.getEmptyHint().getValue()
		java.lang.Boolean ViewModelGetEmptyHintGetValue = null;
		// viewModel.emptyHint ? View.VISIBLE : View.INVISIBLE
		int ViewModelEmptyHintViewVISIBLEViewINVISIBLE = 0;
		// viewModel.getEmptyHint()
		androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelGetEmptyHint = null;
		// viewModel
		DialpadViewModel ViewModel = mViewModel;
		// handler
		ControlPanelBinding.ControlClickHandler handler = null;
		// safeUnbox(viewModel.getEmptyHint().getValue())
		boolean viewModelGetEmptyHintGetValue = false;
		
		if ((dirtyFlags & 7L) != 0) {
			
			
			// Without a view model, handler stays null and the block below clears every button's
			// click listener.
			if ((dirtyFlags & 6L) != 0 && ViewModel != null) {
				
				// api bind(viewModel)
				handler = this.clickHandler;
				if ((clickHandler) == (null)) {
					this.clickHandler = (handler = new ControlPanelBinding.ControlClickHandler());
				}
				handler = handler.bind(ViewModel);
			}
			
			// read viewModel.getEmptyHint()
			ViewModelGetEmptyHint = ViewModel != null ? ViewModel.getEmptyHint() : null;
			updateLiveDataRegistration(0, ViewModelGetEmptyHint);
			
			
			// read viewModel.getEmptyHint().getValue()
			ViewModelGetEmptyHintGetValue = ViewModelGetEmptyHint != null ? ViewModelGetEmptyHint.getValue() : null;
			
			// read safeUnbox(viewModel.getEmptyHint().getValue())
			viewModelGetEmptyHintGetValue = androidx.databinding.ViewDataBinding.safeUnbox(ViewModelGetEmptyHintGetValue);
			if ((dirtyFlags & 7L) != 0) {
				if (viewModelGetEmptyHintGetValue) {
					dirtyFlags |= 16L;
				}
				else {
					dirtyFlags |= 8L;
				}
			}
			
			// read viewModel.emptyHint ? View.VISIBLE : View.INVISIBLE
			ViewModelEmptyHintViewVISIBLEViewINVISIBLE = ((viewModelGetEmptyHintGetValue) ? (View.VISIBLE) : (View.INVISIBLE));
		}
		// Twelve assignments, all with the same handler instance.
		if ((dirtyFlags & 6L) != 0) {
			// api setOnClickListener(this, handler)
			dialButton12.setOnClickListener(handler);
			dialButton11.setOnClickListener(handler);
			dialButton10.setOnClickListener(handler);
			dialButton1.setOnClickListener(handler);
			dialButton2.setOnClickListener(handler);
			dialButton3.setOnClickListener(handler);
			dialButton4.setOnClickListener(handler);
			dialButton5.setOnClickListener(handler);
			dialButton6.setOnClickListener(handler);
			dialButton7.setOnClickListener(handler);
			dialButton8.setOnClickListener(handler);
			dialButton9.setOnClickListener(handler);
		}
		// Example: emptyHint true makes dialButton11 VISIBLE. False or null gives INVISIBLE, which
		// hides the button but keeps its space in the layout.
		if ((dirtyFlags & 7L) != 0) {
			// api setVisibility(view, viewModelEmptyHintViewVISIBLEViewINVISIBLE)
			this.dialButton11.setVisibility(ViewModelEmptyHintViewVISIBLEViewINVISIBLE);
		}
	}
}
