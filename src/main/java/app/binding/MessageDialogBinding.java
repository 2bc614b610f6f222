/*
 * View holder for dialog_message. It finds the title, content, spacer and two buttons by id once
 * and keeps them in final fields. inflate builds the layout and hands the root to bind, which
 * looks up each required child in turn and fails with the name of the first id it cannot find.
 * getRoot returns the ConstraintLayout root. There are no variables and no rebinding, so callers
 * set text and listeners on the views directly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.zendavel.koimeeter.R;

public final class MessageDialogBinding {
    @NonNull
    public final android.widget.TextView messageContent;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton negativeButton;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton positiveButton;
    @NonNull
    public final android.view.View messageSpace;
    @NonNull
    public final android.widget.TextView messageTitle;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    /**
     * Private, so instances come only from bind, after every view has been found non-null.
     */
    private MessageDialogBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull android.widget.TextView messageContent, @NonNull androidx.appcompat.widget.AppCompatButton negativeButton, @NonNull androidx.appcompat.widget.AppCompatButton positiveButton, @NonNull android.view.View messageSpace, @NonNull android.widget.TextView messageTitle) {
        this.rootView = rootView;
        this.messageContent = messageContent;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
        this.messageSpace = messageSpace;
        this.messageTitle = messageTitle;
    }

    @NonNull
    public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so layout parameters declared on the root in XML are not
        // applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false and attaches by hand, so the parent still supplies
        // layout params and bind always receives the inflated root, not the parent. If
        // attachToParent is true and parent is null, addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.dialog_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MessageDialogBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the view currently being looked up, so when a lookup fails the exception
        // below names that view.
        id = R.id.message_content;
        TextView messageContent = ViewBindings.findChildViewById(rootView, R.id.message_content);
        if (messageContent != null) {
            id = R.id.message_negative_button;
            AppCompatButton negativeButton = ViewBindings.findChildViewById(rootView, R.id.message_negative_button);
            if (negativeButton != null) {
                id = R.id.message_positive_button;
                AppCompatButton positiveButton = ViewBindings.findChildViewById(rootView, R.id.message_positive_button);
                if (positiveButton != null) {
                    id = R.id.message_space;
                    View messageSpace = ViewBindings.findChildViewById(rootView, R.id.message_space);
                    if (messageSpace != null) {
                        id = R.id.message_title;
                        TextView messageTitle = ViewBindings.findChildViewById(rootView, R.id.message_title);
                        if (messageTitle != null) {
                            // The cast requires the layout's root to be a ConstraintLayout; any
                            // other root type throws ClassCastException.
                            return new MessageDialogBinding((ConstraintLayout) rootView, messageContent, negativeButton, positiveButton, messageSpace, messageTitle);
                        }
                    }
                }
            }
        }
        // Example: if message_space is absent, id still holds message_space when the chain stops,
        // and the message ends with that resource's full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }
}
