/*
 * Declares the typed view holder for the user info dialog, exposing its positive button, title,
 * code text and avatar. It also stores three variables behind abstract setters that a subclass
 * implements and plain getters that return whatever was stored.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import common.AvatarHolder;
import ui.dialog.UserInfoViewModel;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResult;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binding for dialog_user_info: four views and three variables. Field names do not follow the
 * types: mViewModel holds an AvatarHolder, mDeviceResult a SearchDeviceResult, and
 * mSearchViewModel a UserInfoViewModel.
 */
public abstract class DialogUserInfoBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton positiveButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView koiCodeText;

  @NonNull
  public final CircleImageView avatarImage;

  protected AvatarHolder mViewModel;

  protected SearchDeviceResult mDeviceResult;

  protected UserInfoViewModel mSearchViewModel;

  /**
   * The third view parameter is named subtitleText but is stored in koiCodeText, so the view
   * passed in that position is the one callers reach as koiCodeText.
   */
  protected DialogUserInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton positiveButton, TextView titleText, TextView subtitleText,
      CircleImageView avatarImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.positiveButton = positiveButton;
    this.titleText = titleText;
    this.koiCodeText = subtitleText;
    this.avatarImage = avatarImage;
  }

  /**
   * All three setters are abstract. Whether setting a variable marks views for rebinding depends
   * on the subclass; the getters below just return the stored references.
   */
  public abstract void setViewModel(@Nullable AvatarHolder viewModel);

  public abstract void setDeviceResult(@Nullable SearchDeviceResult deviceResult);

  public abstract void setSearchViewModel(@Nullable UserInfoViewModel searchViewModel);

  @Nullable
  public AvatarHolder getViewModel() {
    return mViewModel;
  }

  @Nullable
  public SearchDeviceResult getDeviceResult() {
    return mDeviceResult;
  }

  @Nullable
  public UserInfoViewModel getSearchViewModel() {
    return mSearchViewModel;
  }

  @NonNull
  public static DialogUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component. Passing attachToRoot true adds the inflated dialog
    // view to root right away.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogUserInfoBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because inflateInternal returns the binding class registered for
    // dialog_user_info.
    return (DialogUserInfoBinding)inflateInternal(inflater, R.layout.dialog_user_info, root, attachToRoot, component);
  }
}
