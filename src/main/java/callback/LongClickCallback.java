package callback;

import android.view.View;

/**
 * Long-click listener that a binding creates once per view. The binding's answer decides whether
 * the long click is consumed.
 */
public final class LongClickCallback implements View.OnLongClickListener {
    private final OnLongClickCallbackListener listener;
    private final int sourceId;

    public LongClickCallback(OnLongClickCallbackListener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public boolean onLongClick(View view) {
        return listener.onCallbackLongClick(sourceId, view);
    }

    /** Implemented by the binding; sourceId is the id given to the constructor. */
    public interface OnLongClickCallbackListener {
        boolean onCallbackLongClick(int sourceId, View view);
    }
}
