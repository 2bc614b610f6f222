/*
 * Declares the data-binding holder for the account settings screen: four labelled MaterialEditText
 * inputs in a NestedScrollView, an avatar image and an action button, all exposed as public final
 * fields. Instances come from the static inflate methods, which hand the layout to
 * ViewDataBinding.inflateInternal, and a concrete subclass implements setViewModel.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import app.connectivity.AccountSettingViewModel;

public abstract class FragmentAccountSettingBinding
extends ViewDataBinding {
    public final ImageButton actionButton;
    public final CircleImageView avatarImage;
    public final TextView labelFour;
    public final TextView labelOne;
    public final TextView labelThree;
    public final TextView labelTwo;
    public final MaterialEditText inputFour;
    public final MaterialEditText inputOne;
    public final MaterialEditText inputThree;
    public final MaterialEditText inputTwo;
    public final NestedScrollView scrollView;
    protected AccountSettingViewModel mViewModel;

    /**
     * Argument order differs from field order: the four inputs come first, then the scroll view,
     * avatar, button and the four labels, so a subclass must pass its views in exactly this order.
     * n is the count of observed fields handed to ViewDataBinding.
     */
    protected FragmentAccountSettingBinding(Object object, View view, int n, MaterialEditText materialEditText, MaterialEditText materialEditText2, MaterialEditText materialEditText3, MaterialEditText materialEditText4, NestedScrollView nestedScrollView, CircleImageView circleImageView, ImageButton imageButton, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        super(object, view, n);
        this.inputOne = materialEditText;
        this.inputTwo = materialEditText2;
        this.inputThree = materialEditText3;
        this.inputFour = materialEditText4;
        this.scrollView = nestedScrollView;
        this.avatarImage = circleImageView;
        this.actionButton = imageButton;
        this.labelOne = textView;
        this.labelTwo = textView2;
        this.labelThree = textView3;
        this.labelFour = textView4;
    }

    /**
     * bl is attachToParent: when true the inflated root is added to viewGroup.
     */
    public static FragmentAccountSettingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean bl) {
        return FragmentAccountSettingBinding.inflate(layoutInflater, viewGroup, bl, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentAccountSettingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean bl, Object object) {
        // The cast relies on this layout producing a binding of this type; any other type would
        // throw ClassCastException.
        return (FragmentAccountSettingBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_account_setting, viewGroup, bl, object);
    }

    public abstract void setViewModel(AccountSettingViewModel viewModel);
}
