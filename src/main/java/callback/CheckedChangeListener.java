package callback;

import android.widget.CompoundButton;

/**
 * Checked-change listener that a binding creates once per switch or checkbox. It hands the change
 * to the binding together with the source id it was created with.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final CheckedChangeCallback callback;
    private final int sourceId;

    public CheckedChangeListener(CheckedChangeCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        callback.onCheckedChanged(sourceId, buttonView, isChecked);
    }

    /** Implemented by the binding; sourceId is the id given to the constructor. */
    public interface CheckedChangeCallback {
        void onCheckedChanged(int sourceId, CompoundButton buttonView, boolean isChecked);
    }
}
