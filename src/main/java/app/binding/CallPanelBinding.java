/*
 * Declares the typed view holder for an incoming meeting panel: fourteen views and one
 * IncomingMeetingViewModel variable. The views include title, name, duration, current and count
 * texts; mute, speaker and call icons; a circular avatar image; a RippleBackground; and four
 * guidelines that frame the layout. A concrete subclass locates the views, passes them to the
 * constructor and implements setViewModel to apply the model to them.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.videocall.incoming.IncomingMeetingViewModel;

import com.zendavel.koimeeter.videocall.p2p.util.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class CallPanelBinding extends ViewDataBinding {
  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView currentText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ImageView muteIcon;

  @NonNull
  public final ImageView speakerIcon;

  @NonNull
  public final CircleImageView avatarImage;

  @NonNull
  public final RippleBackground rippleView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView callIcon;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final Guideline bottomGuideline;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline topGuideline;

  protected IncomingMeetingViewModel mViewModel;

  /**
   * Only assigns each located view to its public field. _localFieldCount is the number of observer
   * slots the subclass reserves.
   */
  protected CallPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView countText, TextView currentText, TextView durationText, ImageView muteIcon,
      ImageView speakerIcon, CircleImageView avatarImage, RippleBackground rippleView,
      TextView titleText, ImageView callIcon, TextView nameText, Guideline bottomGuideline,
      Guideline endGuideline, Guideline startGuideline, Guideline topGuideline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.countText = countText;
    this.currentText = currentText;
    this.durationText = durationText;
    this.muteIcon = muteIcon;
    this.speakerIcon = speakerIcon;
    this.avatarImage = avatarImage;
    this.rippleView = rippleView;
    this.titleText = titleText;
    this.callIcon = callIcon;
    this.nameText = nameText;
    this.bottomGuideline = bottomGuideline;
    this.endGuideline = endGuideline;
    this.startGuideline = startGuideline;
    this.topGuideline = topGuideline;
  }

  /**
   * mViewModel is protected and has no getter or inflate helper here, so how a new model reaches
   * the views depends entirely on the subclass's setViewModel.
   */
  public abstract void setViewModel(@Nullable IncomingMeetingViewModel viewModel);
}
