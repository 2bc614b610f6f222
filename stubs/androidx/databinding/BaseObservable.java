// Stand-in for the androidx.databinding runtime (not served by any registry here).
// An Observable that keeps its OnPropertyChangedCallbacks in a list and calls them from
// notifyChange / notifyPropertyChanged. ViewDataBinding and ObservableBoolean extend it.
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public class BaseObservable implements Observable {

    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<>();

    public BaseObservable() {
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /** Tells every callback that all properties changed (property id 0). */
    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    /** Tells every callback that the property with the given BR id changed. */
    public void notifyPropertyChanged(int fieldId) {
        List<OnPropertyChangedCallback> snapshot;
        synchronized (callbacks) {
            if (callbacks.isEmpty()) {
                return;
            }
            snapshot = new ArrayList<>(callbacks);
        }
        // A copy, so a callback may add or remove callbacks while being notified.
        for (OnPropertyChangedCallback callback : snapshot) {
            callback.onPropertyChanged(this, fieldId);
        }
    }
}
