/*
 * Gives the enter-koicode screen typed access to its five views and three bound variables, while a
 * concrete subclass implements the setters that store the variables and update the views. Callers
 * inflate R.layout.fragment_enter_koicode through inflate, then call setContacts, setClickHandler
 * and setViewModel; the getters read back the protected fields, which stay null until assigned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import common.AvatarHolder;
import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.Contacts;
import com.rengwuxian.materialedittext.MaterialEditText;
import qrscanner.EnterKoiCodeViewModel;

/**
 * Abstract binding for fragment_enter_koicode with three variables: contacts, clickHandler and
 * viewModel.
 */
public abstract class FragmentEnterKoicodeBinding extends ViewDataBinding {

    public final MaterialEditText editKoicode;

    public final LinearLayoutCompat layoutEnterKoicode;

    public final TextView textEnterAction;

    public final TextView textKoicode;

    public final TextView textEnterTitle;

    protected Contacts contacts;

    protected AvatarHolder clickHandler;

    protected EnterKoiCodeViewModel viewModel;

    protected FragmentEnterKoicodeBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            TextView textEnterTitle,
            MaterialEditText editKoicode,
            TextView textEnterHint,
            LinearLayoutCompat layoutEnterKoicode,
            TextView textEnterAction
    ) {
        // localFieldCount is the number of observed fields the subclass tracks.
        super(bindingComponent, root, localFieldCount);
        this.textEnterTitle = textEnterTitle;
        this.editKoicode = editKoicode;
        // The textEnterHint argument is stored in textKoicode; the other views keep their argument
        // names.
        this.textKoicode = textEnterHint;
        this.layoutEnterKoicode = layoutEnterKoicode;
        this.textEnterAction = textEnterAction;
    }

    public static FragmentEnterKoicodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Delegates to the four-argument form with the default component held by DataBindingUtil.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentEnterKoicodeBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent,
            Object bindingComponent
    ) {
        // Returns the binding created for this layout, typed as this abstract class.
        return inflateInternal(inflater, R.layout.fragment_enter_koicode, parent, attachToParent, bindingComponent);
    }

    public Contacts getContacts() {
        return contacts;
    }

    public abstract void setContacts(Contacts contacts);

    public abstract void setClickHandler(AvatarHolder avatarHolder);

    public abstract void setViewModel(EnterKoiCodeViewModel enterKoiCodeViewModel);

    public AvatarHolder getClickHandler() {
        return clickHandler;
    }

    public EnterKoiCodeViewModel getViewModel() {
        return viewModel;
    }

}
