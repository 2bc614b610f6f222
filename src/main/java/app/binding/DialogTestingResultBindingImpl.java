/*
 * Concrete binding for the testing result dialog that only locates views. All five children are
 * found through the id table and the root through slot 0. Because the layout has no binding
 * expressions or observed variables, each pass just clears the dirty flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.utils.MaxHeightRecyclerView;

public class DialogTestingResultBindingImpl extends DialogTestingResultBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Ids map to slots 1 to 5, matching the casts in the private constructor; slot 0 is the root
    // layout.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.testing_light, 1);
    sViewsWithIds.put(R.id.message_title, 2);
    sViewsWithIds.put(R.id.message_space, 3);
    sViewsWithIds.put(R.id.message_list, 4);
    sViewsWithIds.put(R.id.positive_button, 5);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  private long mDirtyFlags = -1L;

  public DialogTestingResultBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private DialogTestingResultBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // localFieldCount 0 means there is nothing to observe, which is why onFieldChange always
    // returns false.
    super(bindingComponent, root, 0
        , (MaxHeightRecyclerView) bindings[4]
        , (View) bindings[3]
        , (TextView) bindings[2]
        , (AppCompatButton) bindings[5]
        , (ImageView) bindings[1]
        );

    // initialize views
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);

    setRootTag(root);

    // Still schedules a pass; that pass only resets the flags, so hasPendingBindings turns false
    // afterwards.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    // No view is written here; the dirty flags are reset without being read.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
