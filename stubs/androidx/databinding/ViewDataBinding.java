// Stand-in for the androidx.databinding runtime (not served by any registry here).
// Base class of the app's binding classes (app/binding). It finds the views of an inflated
// layout (mapBindings), binds included layouts, keeps LiveData fields observed with the
// binding's lifecycle owner and turns their changes into a rebind: onFieldChange marks the
// binding dirty, requestRebind posts executePendingBindings on the root view, and that runs
// the generated executeBindings. A binding contained in another (an include) leaves
// scheduling to the outer one.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewbinding.ViewBinding;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public abstract class ViewDataBinding extends BaseObservable implements ViewBinding {

    /**
     * Key of the view tag that links a layout root to its binding (the plain tag holds the
     * "layout/..." name). Resource ids start with 0x01 (framework) or 0x7f (app), so 0x7e....
     * never clashes.
     */
    private static final int BINDING_TAG_KEY = 0x7e0d0001;

    private final View root;

    /** One slot per local field id; holds the LiveData registered under that id, if any. */
    private LiveDataListener[] liveDataListeners;

    private LifecycleOwner lifecycleOwner;

    /** The binding this one is included in; it schedules and runs the rebinds. */
    private ViewDataBinding containingBinding;

    private boolean pendingRebind;

    private boolean executing;

    /** True while a LiveData observer is added, whose first call reports no real change. */
    private boolean registeringObserver;

    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                pendingRebind = false;
            }
            executePendingBindings();
        }
    };

    /**
     * bindingComponent is not kept: the app's bindings use no component adapters. The count of
     * local fields sizes the LiveData registrations (it grows if a higher id is registered).
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.liveDataListeners = new LiveDataListener[localFieldCount];
    }

    /** Writes the dirty parts of the bound variables into the views and clears the flags. */
    protected abstract void executeBindings();

    /**
     * Called when the observable registered under localFieldId changed; marks the dirty flags and
     * returns true if that needs a rebind.
     */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Marks everything dirty and requests a rebind. */
    public abstract void invalidateAll();

    /** True if some binding expression still has to be written into the views. */
    public abstract boolean hasPendingBindings();

    @Override
    public View getRoot() {
        return root;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /**
     * Sets the owner whose lifecycle the LiveData fields are observed with. Without an owner,
     * LiveData values are read at bind time but changes are not observed.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (owner == lifecycleOwner) {
            return;
        }
        lifecycleOwner = owner;
        for (LiveDataListener listener : liveDataListeners) {
            if (listener != null) {
                listener.observeWith(owner);
            }
        }
    }

    /** Runs the pending bindings now, on the calling (main) thread. */
    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
            return;
        }
        executeBindingsInternal();
    }

    private void executeBindingsInternal() {
        if (executing) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    /** Schedules executePendingBindings on the root view's thread; repeated calls post once. */
    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        // View.post runs once the root is attached to a window (at once if it already is).
        root.post(rebindRunnable);
    }

    /** Links the root view to this binding, for DataBindingUtil.getBinding and bind. */
    protected void setRootTag(View view) {
        view.setTag(BINDING_TAG_KEY, this);
    }

    static ViewDataBinding getBindingOfRoot(View view) {
        if (view == null) {
            return null;
        }
        Object binding = view.getTag(BINDING_TAG_KEY);
        return binding instanceof ViewDataBinding ? (ViewDataBinding) binding : null;
    }

    /** Makes an included layout's binding rebind as part of this one. */
    protected void setContainedBinding(ViewDataBinding binding) {
        if (binding != null) {
            binding.containingBinding = this;
        }
    }

    /** Runs the pending bindings of an included layout; used from executeBindings. */
    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other != null) {
            other.executeBindingsInternal();
        }
    }

    /**
     * Observes liveData under localFieldId instead of whatever was registered there before; a
     * null liveData only removes the old registration. Returns true if the registration changed.
     */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        if (localFieldId >= liveDataListeners.length) {
            liveDataListeners = Arrays.copyOf(liveDataListeners, localFieldId + 1);
        }
        LiveDataListener old = liveDataListeners[localFieldId];
        if (old != null && old.liveData == liveData) {
            return false;
        }
        if (old == null && liveData == null) {
            return false;
        }
        if (old != null) {
            old.observeWith(null);
            liveDataListeners[localFieldId] = null;
        }
        if (liveData != null) {
            LiveDataListener listener = new LiveDataListener(this, localFieldId, liveData);
            liveDataListeners[localFieldId] = listener;
            listener.observeWith(lifecycleOwner);
        }
        return true;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (registeringObserver) {
            return;
        }
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    /** Observes one LiveData for a binding, which it holds weakly so it does not leak views. */
    private static final class LiveDataListener implements Observer<Object> {

        private final WeakReference<ViewDataBinding> binding;

        private final int localFieldId;

        final LiveData<?> liveData;

        private LifecycleOwner owner;

        LiveDataListener(ViewDataBinding binding, int localFieldId, LiveData<?> liveData) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.liveData = liveData;
        }

        /** Moves the observation to newOwner; null stops observing. */
        void observeWith(LifecycleOwner newOwner) {
            if (owner != null) {
                liveData.removeObserver(this);
            }
            owner = newOwner;
            ViewDataBinding target = binding.get();
            if (owner == null || target == null) {
                return;
            }
            target.registeringObserver = true;
            try {
                liveData.observe(owner, this);
            } finally {
                target.registeringObserver = false;
            }
        }

        @Override
        public void onChanged(Object value) {
            ViewDataBinding target = binding.get();
            if (target == null) {
                observeWith(null);
                return;
            }
            target.handleFieldChange(localFieldId, liveData, 0);
        }
    }

    /**
     * Finds the views of a layout that was inflated from root. A view tagged "binding_N" goes to
     * slot N, the root (tagged "layout/name_N") to slot N, and an untagged view whose id is in
     * viewsWithIds to the slot given there. Included layouts listed in includes are bound with
     * their own binding, which goes to the slot given for them.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapView(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapView(DataBindingComponent bindingComponent, View view,
            Object[] bindings, IncludedLayouts includes, SparseIntArray viewsWithIds,
            boolean isRoot) {
        if (getBindingOfRoot(view) != null) {
            // Already bound by another binding.
            return;
        }
        int index = indexFromTag(view.getTag(), isRoot);
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        String[] includedNames = null;
        if (includes != null && index >= 0 && index < includes.layouts.length) {
            includedNames = includes.layouts[index];
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int include = includedNames == null ? -1 : includeIndex(child.getTag(), includedNames);
            if (include >= 0) {
                int slot = includes.indexes[index][include];
                if (bindings[slot] == null) {
                    bindings[slot] = DataBindingUtil.bind(bindingComponent, child,
                            includes.layoutIds[index][include]);
                }
            } else {
                mapView(bindingComponent, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    /** N for "binding_N", and for the root also for "layout/name_N"; -1 otherwise. */
    private static int indexFromTag(Object tag, boolean isRoot) {
        if (!(tag instanceof String)) {
            return -1;
        }
        String text = (String) tag;
        if (text.startsWith("binding_")) {
            return parseIndex(text, "binding_".length());
        }
        if (isRoot && text.startsWith("layout")) {
            return parseIndex(text, text.lastIndexOf('_') + 1);
        }
        return -1;
    }

    private static int parseIndex(String text, int start) {
        if (start <= 0 || start >= text.length()) {
            return -1;
        }
        try {
            return Integer.parseInt(text.substring(start));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The position in names of the layout whose root carries tag "layout[-qualifier]/name_0". */
    private static int includeIndex(Object tag, String[] names) {
        if (!(tag instanceof String)) {
            return -1;
        }
        String text = (String) tag;
        int slash = text.indexOf('/');
        int underscore = text.lastIndexOf('_');
        if (!text.startsWith("layout") || slash < 0 || underscore <= slash) {
            return -1;
        }
        String name = text.substring(slash + 1, underscore);
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Inflates a layout for a binding class's static inflate methods. */
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater,
            int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                toBindingComponent(bindingComponent));
    }

    /** Binds an already inflated layout root, for a binding class's static bind methods. */
    protected static <T extends ViewDataBinding> T bind(Object bindingComponent, View root,
            int layoutId) {
        return DataBindingUtil.bind(toBindingComponent(bindingComponent), root, layoutId);
    }

    private static DataBindingComponent toBindingComponent(Object bindingComponent) {
        if (bindingComponent == null || bindingComponent instanceof DataBindingComponent) {
            return (DataBindingComponent) bindingComponent;
        }
        throw new IllegalArgumentException(
                "Not a DataBindingComponent: " + bindingComponent.getClass().getName());
    }

    /** The value of a Boolean expression, with null read as false. */
    public static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    /** The color resource resolved with the view's theme. */
    protected static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getColor(resourceId);
    }

    /** Which layouts are included under which slot, and where their bindings go. */
    public static class IncludedLayouts {

        final String[][] layouts;

        final int[][] indexes;

        final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        /**
         * The view in slot index includes the layouts named in layouts (with ids layoutIds);
         * the binding of layouts[i] goes to slot indexes[i].
         */
        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
