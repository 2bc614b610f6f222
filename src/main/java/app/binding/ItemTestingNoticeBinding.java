/*
 * Base binding for a testing-notice list item. It holds a title text and a message text and a
 * TestingResult slot that a subclass sets. The static inflate overloads build it from the
 * item_testing_notice layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ui.dialog.TestingResult;

public abstract class ItemTestingNoticeBinding extends ViewDataBinding {

    public final TextView titleText;
    public final TextView messageText;

    protected TestingResult viewModel;

    /**
     * The first text view becomes titleText and the second becomes messageText.
     */
    protected ItemTestingNoticeBinding(Object bindingComponent, View root, int rebindIndex, TextView titleTextView, TextView messageTextView) {
        super(bindingComponent, root, rebindIndex);
        this.titleText = titleTextView;
        this.messageText = messageTextView;
    }

    public abstract void setViewModel(TestingResult viewModel);

    /**
     * Returns the last TestingResult set, or null before any.
     */
    public TestingResult getViewModel() {
        return viewModel;
    }

    /**
     * Uses the process-wide default binding component from DataBindingUtil.
     */
    public static ItemTestingNoticeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemTestingNoticeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        // Inflates item_testing_notice into parent, attaching it only when attachToParent is true.
        return inflateInternal(inflater, com.zendavel.koimeeter.R.layout.item_testing_notice, parent, attachToParent, bindingComponent);
    }

}
