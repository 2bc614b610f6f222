/*
 * Fills a header from an AppPreferences object: display name and koi code as two texts, and an
 * avatar loaded from a URL with a default contacts drawable. setPrefMgr and invalidateAll each set
 * a dirty bit and request a rebind. executeBindings then reads the three values once and writes
 * them to the views.
 */
package app.binding;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.zendavel.koimeeter.R;

import adapter.ImageBindingAdapter;
import app.contacts.AppPreferences;
import de.hdodenhof.circleimageview.CircleImageView;

public class NavHeaderBinding extends SideNavHeaderBinding {

    /**
     * No included layouts, so mapBindings gets null here.
     */
    private static final IncludedLayouts sIncludes = null;

    /**
     * Only the logout button is mapped by id, into slot 4; slots 0 to 3 hold the tagged root,
     * avatar and two text views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final ConstraintLayout layoutHeaderRoot;
    /**
     * Bit 1 marks a new prefMgr, bit 2 a full rebind; the constructor's invalidateAll replaces the
     * all-ones start value with 2.
     */
    private long dirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.button_logout,4);
    }

    public NavHeaderBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private NavHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, so the texts change only through setPrefMgr or invalidateAll.
        super(bindingComponent, root, 0, (AppCompatImageView)bindings[4], (TextView)bindings[3], (TextView)bindings[2], (CircleImageView)bindings[1]);
        this.layoutHeaderRoot = (ConstraintLayout)bindings[0];
        this.layoutHeaderRoot.setTag((Object)null);
        // The binding tags are cleared once the views have been mapped.
        this.secondaryText.setTag((Object)null);
        this.primaryText.setTag((Object)null);
        this.avatarImage.setTag((Object)null);
        setRootTag(root);
        invalidateAll();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 2L;
        }

        requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so there is never a change to handle here.
        return false;
    }

    public void setPrefMgr(AppPreferences model) {
        this.prefMgr = model;
        synchronized(this) {
            // ORed so a pending full rebind is kept.
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(12);
        super.requestRebind();
    }

    protected void executeBindings() {
        long flags;
        synchronized(this) {
            // Taken and cleared under the lock, so a setPrefMgr arriving during binding schedules
            // another pass.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        AppPreferences user = this.prefMgr;
        // 3 matches either bit, so both paths rewrite all three views.
        long userFlags = flags & 3L;
        String secondary = null;
        String primary;
        String avatarUrl;
        // With a null prefMgr all three values stay null, and the views get null text and a null
        // URL.
        if (userFlags != 0L && user != null) {
            avatarUrl = user.getAvatarGlobalUrl();
            primary = user.getDisplayName();
            secondary = user.getKoiCode();
        } else {
            primary = null;
            avatarUrl = null;
        }

        if (userFlags != 0L) {
            TextViewBindingAdapter.setText(this.secondaryText, secondary);
            TextViewBindingAdapter.setText(this.primaryText, primary);
            CircleImageView avatar = this.avatarImage;
            // The default contacts drawable is resolved from the avatar's own context and passed
            // to loadImage along with the URL.
            ImageBindingAdapter.loadImage(avatar, avatarUrl, AppCompatResources.getDrawable(avatar.getContext(), R.drawable.ic_contacts_default));
        }

    }
}
