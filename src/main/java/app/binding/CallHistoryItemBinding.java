/*
 * Abstract data-binding base for an item_call_history row. It exposes the row's avatar, name,
 * status, time and number views. It also holds three variables: an AvatarHolder item, a History
 * record and a HistoryViewModel. A subclass passes the views in through the constructor and
 * implements the setters, which store into the protected fields that the getters return.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.History;

import common.AvatarHolder;
import app.main2.HistoryViewModel;

public abstract class CallHistoryItemBinding extends ViewDataBinding {
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final android.widget.ImageView statusImage;
    @NonNull
    public final android.widget.TextView timeText;
    @NonNull
    public final android.widget.TextView numberText;
    /**
     * Backs setItem and getItem despite its name; a subclass must write this field for getItem to
     * see the item.
     */
    protected AvatarHolder mCallHistoryItem;
    protected History mHistory;
    protected HistoryViewModel mViewModel;

    /**
     * The views are stored as given in the public final fields. Callers pass them avatar first and
     * number last; the three TextViews share a type, so swapping them would still compile.
     */
    protected CallHistoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount, de.hdodenhof.circleimageview.CircleImageView avatarImage, android.widget.TextView nameText, android.widget.ImageView statusImage, android.widget.TextView timeText, android.widget.TextView numberText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.statusImage = statusImage;
        this.timeText = timeText;
        this.numberText = numberText;
    }

    @NonNull
    public static CallHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CallHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only if the binding class mapped to item_call_history extends this class.
        return (CallHistoryItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_call_history, root, attachToRoot, component);
    }

    public abstract void setItem(@Nullable AvatarHolder Item);

    public abstract void setHistory(@Nullable History History);

    public abstract void setViewModel(@Nullable HistoryViewModel ViewModel);

    @Nullable
    public AvatarHolder getItem() {
        return mCallHistoryItem;
    }

    @Nullable
    public History getHistory() {
        return mHistory;
    }

    @Nullable
    public HistoryViewModel getViewModel() {
        return mViewModel;
    }
}
