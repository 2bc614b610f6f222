/*
 * Declares the typed view references of the dialpad fragment layout, including two nested bindings
 * for the header summary and the keypad, plus the DialpadViewModel slot. Concrete subclasses fill
 * these through the constructor and decide in setViewModel how the model reaches the views. The
 * static inflate methods inflate R.layout.fragment_dialpad and return whatever binding the library
 * creates for it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.zendavel.koimeeter.R;

import app.main2.DialpadViewModel;

public abstract class FragmentDialpadBinding extends ViewDataBinding {
  @NonNull
  public final TextView labelText;

  @NonNull
  public final AppCompatEditText numberInput;

  @NonNull
  public final AppBarLayout headerLayout;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ContactSummaryBinding headerBinding;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ControlButtonsBindingBase keypadBinding;

  /**
   * Read back by getViewModel; it stays null unless a subclass assigns it.
   */
  protected DialpadViewModel viewModel;

  /**
   * Parameter names differ from the fields: appbarLayout goes to headerLayout, includeLayout to
   * headerBinding, scrollContainer to nestedScrollView and includeKeypadLayout to keypadBinding.
   */
  protected FragmentDialpadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView labelText, AppCompatEditText numberInput, AppBarLayout appbarLayout,
      TextView hintText, ContactSummaryBinding includeLayout, NestedScrollView scrollContainer,
      ConstraintLayout rootLayout, ControlButtonsBindingBase includeKeypadLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.labelText = labelText;
    this.numberInput = numberInput;
    this.headerLayout = appbarLayout;
    this.hintText = hintText;
    this.headerBinding = includeLayout;
    this.nestedScrollView = scrollContainer;
    this.rootLayout = rootLayout;
    this.keypadBinding = includeKeypadLayout;
  }

  public abstract void setViewModel(DialpadViewModel viewModel);

  public DialpadViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static FragmentDialpadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent from DataBindingUtil, which may be null
    // if none was set.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDialpadBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the layout and returns its binding. The cast throws
    // ClassCastException if that binding is not a FragmentDialpadBinding.
    return (FragmentDialpadBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_dialpad, root, attachToRoot, component);
  }
}
