package callback;

import android.view.View;

/**
 * Click listener that a binding creates once per clickable view. It hands the click to the
 * binding together with the source id it was created with, so one binding method can tell its
 * views apart.
 */
public final class ClickCallback implements View.OnClickListener {
    private final Listener listener;
    private final int sourceId;

    public ClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onCallbackClick(sourceId, view);
    }

    /** Implemented by the binding; sourceId is the id given to the constructor. */
    public interface Listener {
        void onCallbackClick(int sourceId, View view);
    }
}
