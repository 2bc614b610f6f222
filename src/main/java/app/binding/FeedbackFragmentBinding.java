/*
 * Declares the abstract data-binding base for the system-setting feedback layout. Its views are
 * public final fields set once in the constructor, and a subclass supplies setViewModel and the
 * binding logic. The static inflate methods build the concrete binding by inflating that layout
 * resource and casting the result.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.connectivity.FeedbackViewModel;

import com.rengwuxian.materialedittext.MaterialEditText;

public abstract class FeedbackFragmentBinding extends ViewDataBinding {
	/**
	 * Every view field is assigned once in the constructor from the arguments a subclass passes,
	 * and is never reassigned.
	 */
	@NonNull
	public final TextView titleLabel;
	@NonNull
	public final TextView appVersionLabel;
	@NonNull
	public final ConstraintLayout titleContainer;
	@NonNull
	public final TextView contactLabel;
	@NonNull
	public final TextView sendButton;
	@NonNull
	public final MaterialEditText subjectInput;
	@NonNull
	public final MaterialEditText messageInput;
	@NonNull
	public final ConstraintLayout inputContainer;
	@NonNull
	public final TextView categoryLabel;
	@NonNull
	public final TextView typeLabel;
	@NonNull
	public final TextView priorityLabel;
	@NonNull
	public final TextView detailLabel;
	@NonNull
	public final TextView footerLabel;
	@NonNull
	public final NestedScrollView scrollView;
	@NonNull
	public final LinearLayout topPanel;
	@NonNull
	public final LinearLayout bottomPanel;
	@NonNull
	public final FrameLayout contentFrame;
	@NonNull
	public final AppCompatSpinner categorySpinner;
	@NonNull
	public final AppCompatSpinner typeSpinner;
	@NonNull
	public final AppCompatSpinner prioritySpinner;
	@NonNull
	public final RelativeLayout headerLayout;
	@NonNull
	public final TextView hintLabel;
	@NonNull
	public final TextView errorLabel;
	@NonNull
	public final TextView counterLabel;
	@NonNull
	public final TextView helpLabel;
	@NonNull
	public final View divider1;
	@NonNull
	public final View divider2;
	@NonNull
	public final View divider3;
	/**
	 * Stays null until a subclass's setViewModel stores a model. getViewModel returns it as is.
	 */
	protected FeedbackViewModel mViewModel;
	
	/**
	 * The argument order is fixed by the subclass's call, so adding or reordering a view means
	 * changing both sides.
	 */
	protected FeedbackFragmentBinding(Object bindingComponent, View root, int localFieldCount, TextView titleLabel, TextView subjectLabel, ConstraintLayout titleContainer, TextView contactLabel, TextView sendButton, MaterialEditText subjectInput, MaterialEditText messageInput, ConstraintLayout inputContainer, TextView categoryLabel, TextView typeLabel, TextView priorityLabel, TextView detailLabel, TextView footerLabel, NestedScrollView scrollView, LinearLayout topPanel, LinearLayout bottomPanel, FrameLayout contentFrame, AppCompatSpinner categorySpinner, AppCompatSpinner typeSpinner, AppCompatSpinner prioritySpinner, RelativeLayout headerLayout, TextView hintLabel, TextView errorLabel, TextView counterLabel, TextView helpLabel, View divider1, View divider2, View divider3) {
		// localFieldCount tells the base class how many observable slots the subclass will use.
		super(bindingComponent, root, localFieldCount);
		this.titleLabel = titleLabel;
		this.appVersionLabel = subjectLabel;
		this.titleContainer = titleContainer;
		this.contactLabel = contactLabel;
		this.sendButton = sendButton;
		this.subjectInput = subjectInput;
		this.messageInput = messageInput;
		this.inputContainer = inputContainer;
		this.categoryLabel = categoryLabel;
		this.typeLabel = typeLabel;
		this.priorityLabel = priorityLabel;
		this.detailLabel = detailLabel;
		this.footerLabel = footerLabel;
		this.scrollView = scrollView;
		this.topPanel = topPanel;
		this.bottomPanel = bottomPanel;
		this.contentFrame = contentFrame;
		this.categorySpinner = categorySpinner;
		this.typeSpinner = typeSpinner;
		this.prioritySpinner = prioritySpinner;
		this.headerLayout = headerLayout;
		this.hintLabel = hintLabel;
		this.errorLabel = errorLabel;
		this.counterLabel = counterLabel;
		this.helpLabel = helpLabel;
		this.divider1 = divider1;
		this.divider2 = divider2;
		this.divider3 = divider3;
	}
	
	/**
	 * Abstract, so what happens when a model is set is decided entirely by the subclass.
	 */
	public abstract void setViewModel(@Nullable FeedbackViewModel viewModel);

	/**
	 * Returns null before any setViewModel call.
	 */
	@Nullable
	public FeedbackViewModel getViewModel() {
	    return mViewModel;
	}
	
	/**
	 * Uses the default binding component. attachToRoot follows LayoutInflater rules, so true adds
	 * the inflated tree to root.
	 */
	@NonNull
	public static FeedbackFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	
	@NonNull
	@Deprecated
	public static FeedbackFragmentBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, Object bindingComponent) {
		// The cast depends on this layout resource producing a FeedbackFragmentBinding subclass.
		// Any other layout here would fail with a ClassCastException.
		return (FeedbackFragmentBinding) ViewDataBinding.inflateInternal(inflater, com.zendavel.koimeeter.R.layout.fragment_system_setting_feedback, root, attachToRoot, bindingComponent);
	}
	
}
