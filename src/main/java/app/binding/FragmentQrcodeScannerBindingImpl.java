/*
 * Binds the QR-code scanner screen, where the only bound behaviour is the action text's click,
 * which is forwarded to the view model's onActionClick. setViewModel marks bit 0x1 and schedules
 * executeBindings. That pass points the cached OnClickListenerImpl at the new view model, or
 * clears the listener when the view model is null. No observable fields are tracked.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import qrscanner.QrcodeScannerViewModel;

public class FragmentQrcodeScannerBindingImpl extends FragmentQrcodeScannerBinding {


    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();


    /**
     * Created lazily on the first pass that has a view model, then reused for every later view
     * model.
     */
    private OnClickListenerImpl clickListener;

    /**
     * Bit meanings: 0x1 view model set, 0x2 full invalidate.
     */
    private long dirtyFlags = -1L;
    private final NestedScrollView rootScrollView;

    static {
        viewsWithIds.put(com.zendavel.koimeeter.R.id.linearLayout2, 2);
        viewsWithIds.put(com.zendavel.koimeeter.R.id.textView2, 3);
        viewsWithIds.put(com.zendavel.koimeeter.R.id.qrcode_reader, 4);
        viewsWithIds.put(com.zendavel.koimeeter.R.id.imageView, 5);
    }


    public FragmentQrcodeScannerBindingImpl(DataBindingComponent bindingComponent, View root) {

        // Collects 6 views: slots 0 and 1 by binding tag, slots 2–5 through the id map above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds));
    }

    private FragmentQrcodeScannerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objectArray) {

        // 0 observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0, (ImageView) objectArray[5], (TextView) objectArray[1], (ConstraintLayout) objectArray[2], (FrameLayout) objectArray[4], (TextView) objectArray[3]);


        this.actionText.setTag(null);
        this.rootScrollView = (NestedScrollView) objectArray[0];
        this.rootScrollView.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int subFieldId) {
        return false;
    }

    @Override
    public void setViewModel(QrcodeScannerViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies property id 16 before scheduling the rebind.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        OnClickListenerImpl clickHandler = null;
        QrcodeScannerViewModel viewModel = this.viewModel;

        // 0x3 covers both bits. With a null view model, clickHandler stays null and the action
        // text's listener is cleared below.
        if ((dirtyFlags & 0x3L) != 0L) {
            if (viewModel != null) {
                if (this.clickListener == null) {
                    this.clickListener = new OnClickListenerImpl();
                }
                // Retargets the single cached instance, so earlier view models are no longer
                // called.
                clickHandler = this.clickListener.withViewModel(viewModel);
            }
        }

        if ((dirtyFlags & 0x3L) != 0L) {
            this.actionText.setOnClickListener(clickHandler);
        }
    }

    /**
     * Holds one view model at a time and passes each click, with its view, to onActionClick.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {

        private QrcodeScannerViewModel viewModel;

        public OnClickListenerImpl withViewModel(QrcodeScannerViewModel value) {
            this.viewModel = value;
            // Returns null for a null value, so the caller installs no listener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View v) {
            this.viewModel.onActionClick(v);
        }
    }
}
