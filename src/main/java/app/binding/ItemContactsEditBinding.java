/*
 * Declares the row binding for the contacts edit list: a selection checkbox, name, code and
 * avatar, bound to a Contacts record, a ContactsEditViewModel handler and an AvatarHolder. It has
 * the same shape as ItemContactsBinding plus the checkbox, with a different handler type. inflate
 * routes through inflateInternal with item_contacts_edit, and each getter returns what a concrete
 * subclass's setter stored, null until set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.Contacts;

import de.hdodenhof.circleimageview.CircleImageView;

import common.AvatarHolder;
import app.main2.ContactsEditViewModel;

public abstract class ItemContactsEditBinding
extends ViewDataBinding {
    public final CircleImageView avatarImage;
    public final TextView koiCodeText;
    public final TextView nameText;
    public final AppCompatCheckBox selectCheckBox;
    protected ContactsEditViewModel handler;
    protected Contacts contacts;
    protected AvatarHolder viewModel;

    /**
     * Parameter order is checkbox, name, avatar, code; a subclass must pass its mapped views in
     * that order.
     */
    protected ItemContactsEditBinding(Object object, View view, int n, AppCompatCheckBox appCompatCheckBox, TextView textView, CircleImageView circleImageView, TextView textView2) {
        super(object, view, n);
        this.selectCheckBox = appCompatCheckBox;
        this.nameText = textView;
        this.avatarImage = circleImageView;
        this.koiCodeText = textView2;
    }

    public static ItemContactsEditBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean bl) {
        return ItemContactsEditBinding.inflate(layoutInflater, viewGroup, bl, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemContactsEditBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean bl, Object object) {
        // object is the DataBindingComponent; the cast relies on this layout producing this
        // binding type.
        return (ItemContactsEditBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.item_contacts_edit, viewGroup, bl, object);
    }

    public abstract void setContacts(Contacts contacts);

    public abstract void setHandler(ContactsEditViewModel handler);

    public abstract void setViewModel(AvatarHolder viewModel);

    public Contacts getContacts() {
        return contacts;
    }

    public ContactsEditViewModel getHandler() {
        return handler;
    }

    public AvatarHolder getViewModel() {
        return viewModel;
    }
}
