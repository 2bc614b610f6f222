/*
 * Abstract base for the account list row: it holds the row's checkbox, spacer and text views as
 * public final fields. It also holds the Contacts and ListKoiCodeViewModel that implementations
 * store when their setters run. Inflation goes through ViewDataBinding.inflateInternal for
 * R.layout.item_account with the default component, and the result is cast to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.Contacts;

import login.ListKoiCodeViewModel;

public abstract class ItemAccountBinding extends ViewDataBinding {
    public final AppCompatCheckBox checkBox;
    public final Space spacer;
    public final TextView deviceCodeTitle;
    public final TextView koiCodeText;
    public final TextView displayNameText;
    public final TextView deviceTitle;
    public final TextView modelTitle;
    public final TextView modelNameText;
    public final TextView updatedAtText;
    protected ListKoiCodeViewModel mViewModel;
    protected Contacts mContacts;

    /**
     * Arguments arrive in a different order from the field declarations and are assigned by name.
     * id is the number of observed slots passed to ViewDataBinding.
     */
    protected ItemAccountBinding(Object bindingComponent, View root, int id, AppCompatCheckBox checkBox, TextView koiCodeText, TextView displayNameText, TextView modelNameText, Space spacer, TextView deviceTitle, TextView deviceCodeTitle, TextView modelTitle, TextView updatedAtText) {
        super(bindingComponent, root, id);
        this.checkBox = checkBox;
        this.koiCodeText = koiCodeText;
        this.displayNameText = displayNameText;
        this.modelNameText = modelNameText;
        this.spacer = spacer;
        this.deviceTitle = deviceTitle;
        this.deviceCodeTitle = deviceCodeTitle;
        this.modelTitle = modelTitle;
        this.updatedAtText = updatedAtText;
    }

    @NonNull
    public static ItemAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {

        return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemAccountBinding inflateInternal(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ItemAccountBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_account, root, attachToRoot, bindingComponent);
    }

    /**
     * Implementations must store into mContacts and mViewModel, since the getters below read those
     * fields.
     */
    public abstract void setContacts(@Nullable Contacts Contacts);

    public abstract void setViewModel(@Nullable ListKoiCodeViewModel ViewModel);

    @Nullable
    public Contacts getContacts() {
        // Null until setContacts has stored a value.
        return mContacts;
    }

    @Nullable
    public ListKoiCodeViewModel getViewModel() {
        return mViewModel;
    }
}
