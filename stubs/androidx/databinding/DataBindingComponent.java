// Stand-in for the androidx.databinding runtime (not served by any registry here).
// The data binding compiler normally generates this interface with getters for instance
// binding adapters. The app's bindings use no such adapters, so it has no members; it only
// types the component that is passed through inflate and bind.
package androidx.databinding;

public interface DataBindingComponent {
}
