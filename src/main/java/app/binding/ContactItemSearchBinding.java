/*
 * Declares the abstract binding for a contact search row. It holds three views (a name text, an
 * avatar image and a code text) as final fields, plus three bindable variables with getters and
 * abstract setters. A concrete subclass supplies the setters, and inflate builds the binding for
 * the search-row layout through the data binding library.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.data.source.local.models.Contacts;

import common.AvatarHolder;
import app.main2.ContactsSearchAdapter;
import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ContactItemSearchBinding extends ViewDataBinding {
    // bindings
    public final TextView nameText;
    public final CircleImageView avatarImage;
    public final TextView koiCodeText;
    // variables
    protected ContactsSearchAdapter mViewModel;
    protected AvatarHolder mHandler;
    protected Contacts mContacts;
    /**
     * Takes views that the subclass has already looked up; _localFieldCount is passed straight to
     * ViewDataBinding.
     */
    protected ContactItemSearchBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView nameText, CircleImageView avatarImage, TextView koiCodeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameText = nameText;
        this.avatarImage = avatarImage;
        this.koiCodeText = koiCodeText;
    }

    public abstract void setViewModel(ContactsSearchAdapter ViewModel);

    public abstract void setHandler(AvatarHolder Handler);

    public abstract void setContacts(Contacts Contacts);

    public ContactsSearchAdapter getViewModel() {
        return mViewModel;
    }

    public AvatarHolder getHandler() {
        return mHandler;
    }

    public Contacts getContacts() {
        return mContacts;
    }

    /**
     * Uses the app-wide default DataBindingComponent by delegating to the four-argument form.
     */
    public static ContactItemSearchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ContactItemSearchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast holds only if the data binding library maps this layout to a
        // ContactItemSearchBinding subclass.
        return (ContactItemSearchBinding) ViewDataBinding.inflateInternal(inflater, com.zendavel.koimeeter.R.layout.item_contacts_search, root, attachToRoot, bindingComponent);
    }
}
