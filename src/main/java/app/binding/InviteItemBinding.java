/*
 * Declares the four views of an invite list row and its three bindable variables: an AvatarHolder
 * item, an InviteViewModel presenter and a Contacts entry. It also inflates R.layout.item_invite
 * into a binding of this type. The setters are left to a subclass, and the getters return the
 * stored fields, which are null until set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;

public abstract class InviteItemBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatCheckBox checkBox;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
    @NonNull
    public final android.widget.TextView koiCodeText;
    /**
     * These fields are protected so a subclass's setters can store into them; the getters below
     * read them directly.
     */
    @Bindable
    protected common.AvatarHolder mItem;
    @Bindable
    protected invite.InviteViewModel mPresenter;
    @Bindable
    protected com.zendavel.koimeeter.data.source.local.models.Contacts mContacts;

    protected InviteItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatCheckBox checkBox
        , android.widget.TextView nameText
        , de.hdodenhof.circleimageview.CircleImageView avatarImage
        , android.widget.TextView koiCodeText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.nameText = nameText;
        this.avatarImage = avatarImage;
        this.koiCodeText = koiCodeText;
    }

    /**
     * The setters are abstract, so whether a new value reaches the views, and when, depends on the
     * implementing class.
     */
    public abstract void setItem(@Nullable common.AvatarHolder item);

    public abstract void setPresenter(@Nullable invite.InviteViewModel presenter);

    public abstract void setContacts(@Nullable com.zendavel.koimeeter.data.source.local.models.Contacts contacts);

    @Nullable
    public common.AvatarHolder getItem() {
        return mItem;
    }

    @Nullable
    public invite.InviteViewModel getPresenter() {
        return mPresenter;
    }

    @Nullable
    public com.zendavel.koimeeter.data.source.local.models.Contacts getContacts() {
        return mContacts;
    }

    @NonNull
    public static InviteItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToParent) {
        // Fills in the default component from DataBindingUtil and delegates to the four-argument
        // form.
        return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static InviteItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast assumes the binding built for item_invite extends this type.
        return (InviteItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_invite, root,
                attachToRoot, bindingComponent);
    }
}
