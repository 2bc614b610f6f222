// Stand-in for the androidx.databinding runtime (not served by any registry here).
// Base class of the layout-id -> binding mappers. The app's
// com.zendavel.koimeeter.DataBinderMapperImpl extends it; DataBindingUtil asks it (and the
// mappers it lists in collectDependencies) for the binding of an inflated layout.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    /** Returns the binding for a layout with one root view, or null if the layout is unknown. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view,
            int layoutId);

    /** Returns the binding for a layout with several root views, or null if it is unknown. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId);

    /** Other mappers to ask when this one does not know a layout. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
