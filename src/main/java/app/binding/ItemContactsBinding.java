/*
 * Declares the row binding for a contact list item: name, code and avatar views, plus three bound
 * variables: the Contacts record, a ContactsViewModel handler that receives row events, and an
 * AvatarHolder. The setters are abstract and ItemContactsBindingImpl implements them. The getters
 * return the stored fields, which are null until the matching setter has run.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.Contacts;

import de.hdodenhof.circleimageview.CircleImageView;

import common.AvatarHolder;
import app.main2.ContactsViewModel;

public abstract class ItemContactsBinding
extends ViewDataBinding {
    public final CircleImageView avatarImage;
    public final TextView koiCodeText;
    public final TextView nameText;
    protected ContactsViewModel handler;
    protected Contacts contacts;
    protected AvatarHolder viewModel;

    /**
     * Order is nameText, avatarImage, koiCodeText; ItemContactsBindingImpl passes slots 3, 1 and 2
     * into these parameters.
     */
    protected ItemContactsBinding(Object object, View view, int n, TextView textView, CircleImageView circleImageView, TextView textView2) {
        super(object, view, n);
        this.nameText = textView;
        this.avatarImage = circleImageView;
        this.koiCodeText = textView2;
    }

    public static ItemContactsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean bl) {
        return ItemContactsBinding.inflate(layoutInflater, viewGroup, bl, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemContactsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean bl, Object object) {
        return (ItemContactsBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.item_contacts, viewGroup, bl, object);
    }

    public abstract void setContacts(Contacts contacts);

    public abstract void setHandler(ContactsViewModel handler);

    public abstract void setViewModel(AvatarHolder viewModel);

    public Contacts getContacts() {
        return contacts;
    }

    public ContactsViewModel getHandler() {
        return handler;
    }

    public AvatarHolder getViewModel() {
        return viewModel;
    }
}
