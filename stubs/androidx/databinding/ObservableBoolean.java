// Stand-in for the androidx.databinding runtime (not served by any registry here).
// A boolean holder that notifies its OnPropertyChangedCallbacks when set to a new value.
package androidx.databinding;

public class ObservableBoolean extends BaseObservable {

    private boolean value;

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    /** Stores the value; callbacks run only if it differs from the current one. */
    public void set(boolean value) {
        if (this.value != value) {
            this.value = value;
            notifyChange();
        }
    }
}
