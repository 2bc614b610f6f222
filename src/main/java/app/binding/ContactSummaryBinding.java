/*
 * Base binding for a contact-summary layout. It holds the five views handed to its constructor and
 * a PrefViewModel slot whose setter each subclass implements.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import app.main2.PrefViewModel;

public abstract class ContactSummaryBinding extends ViewDataBinding {

    public final ImageView icon;
    public final LinearLayout container;
    public final TextView nameText;
    public final TextView numberText;
    public final CircleImageView avatar;

    protected PrefViewModel viewModel;
/**
 * Parameters are stored in order as icon, container, nameText, numberText and avatar.
 */
protected ContactSummaryBinding(Object bindingComponent, View root, int rebindIndex, ImageView defaultContactAvatar, LinearLayout selectorContactContainer, TextView selectorContactNameText, TextView selectorContactNumberText, CircleImageView selectorContactAvatar) {
        super(bindingComponent, root, rebindIndex);
        this.icon = defaultContactAvatar;
        this.container = selectorContactContainer;
        this.nameText = selectorContactNameText;
        this.numberText = selectorContactNumberText;
        this.avatar = selectorContactAvatar;
    }

    public abstract void setViewModel(PrefViewModel viewModel);

    /**
     * Returns whatever the subclass setter stored last; null before any call.
     */
    public PrefViewModel getViewModel() {
        return viewModel;
    }

}
