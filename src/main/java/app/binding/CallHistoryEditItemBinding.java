/*
 * Declares the typed view holder for one row of the call history edit list. It exposes six views
 * taken from the inflated row and three bound variables: an avatar holder, a History record and
 * the edit-mode view model. A concrete subclass applies those variables to the views. Callers
 * inflate through the static methods and then call the three setters. The getters only return the
 * reference that was stored last, and each may be null before its setter runs.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import common.AvatarHolder;
import app.main2.HistoryEditViewModel;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.History;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class CallHistoryEditItemBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView avatarImage;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final TextView koiCodeText;

  @NonNull
  public final TextView nameText;

  protected AvatarHolder mViewModel;

  protected History mHistory;

  protected HistoryEditViewModel mHandler;

  /**
   * Only assigns the views that were already located in the inflated hierarchy to their public
   * fields. _localFieldCount is the number of observer slots the subclass reserves for
   * onFieldChange.
   */
  protected CallHistoryEditItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircleImageView avatarImage, TextView timeText, AppCompatCheckBox checkBox,
      ImageView statusImage, TextView koiCodeText, TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImage = avatarImage;
    this.timeText = timeText;
    this.checkBox = checkBox;
    this.statusImage = statusImage;
    this.koiCodeText = koiCodeText;
    this.nameText = nameText;
  }

  public abstract void setViewModel(@Nullable AvatarHolder viewModel);

  public abstract void setHistory(@Nullable History history);

  public abstract void setHandler(@Nullable HistoryEditViewModel handler);

  @Nullable
  public AvatarHolder getViewModel() {
      return mViewModel;
  }

  @Nullable
  public History getHistory() {
      return mHistory;
  }

  @Nullable
  public HistoryEditViewModel getHandler() {
      return mHandler;
  }

  @NonNull
  public static CallHistoryEditItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component, which is null unless one was installed with
    // DataBindingUtil.setDefaultComponent.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CallHistoryEditItemBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because inflateInternal inflates item_call_history_edit and returns the
    // binding registered for that layout. With attachToRoot false, root only supplies layout
    // parameters and the row is not added to it.
    return (CallHistoryEditItemBinding)inflateInternal(inflater, R.layout.item_call_history_edit, root, attachToRoot, component);
  }
}
