/*
 * Declares the typed view holder for the testing result dialog. It exposes a light image, a title,
 * a spacer view, a height-capped message list and a positive button, and has no bound variables,
 * so callers fill these views directly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.utils.MaxHeightRecyclerView;

public abstract class DialogTestingResultBinding extends ViewDataBinding {
  @NonNull
  public final MaxHeightRecyclerView messageList;

  @NonNull
  public final View messageSpace;

  @NonNull
  public final TextView messageTitle;

  @NonNull
  public final AppCompatButton positiveButton;

  @NonNull
  public final ImageView testingLight;

  protected DialogTestingResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaxHeightRecyclerView messageList, View messageSpace, TextView messageTitle,
      AppCompatButton positiveButton, ImageView testingLight) {
    super(_bindingComponent, _root, _localFieldCount);
    this.messageList = messageList;
    this.messageSpace = messageSpace;
    this.messageTitle = messageTitle;
    this.positiveButton = positiveButton;
    this.testingLight = testingLight;
  }

  /**
   * Takes only an inflater: the layout is always inflated without a parent and is not attached, so
   * whatever shows the dialog supplies the container.
   */
  @NonNull
  public static DialogTestingResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogTestingResultBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the layout parameters on the layout's root element are not applied at
    // inflation.
    return (DialogTestingResultBinding)inflateInternal(inflater, R.layout.dialog_testing_result, null, false, component);
  }
}
