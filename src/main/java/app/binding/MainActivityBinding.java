/*
 * Declares the binding base for the main activity layout, storing its views and the included
 * content binding once from constructor arguments. The static inflate methods inflate that layout
 * with no parent and cast the result to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

/**
 * Holds the views of the main activity layout as fixed public fields; content is the binding of
 * the included content layout.
 */
public abstract class MainActivityBinding extends ViewDataBinding {
	@NonNull
	public final AppBarLayout appBar;
	@NonNull
	public final DrawerLayout drawerLayout;
	@NonNull
	public final NavigationView navView;
	@NonNull
	public final Toolbar toolbar;
	@NonNull
	public final IncludeBinder content;
	
	/**
	 * localFieldCount goes to ViewDataBinding, and every view argument is stored unchanged in its
	 * final field.
	 */
	protected MainActivityBinding(Object bindingComponent, View root, int localFieldCount, AppBarLayout appBar, IncludeBinder content, DrawerLayout drawerLayout, NavigationView navView, Toolbar toolbar) {
		super(bindingComponent, root, localFieldCount);
		this.appBar = appBar;
		this.content = content;
		this.drawerLayout = drawerLayout;
		this.navView = navView;
		this.toolbar = toolbar;
	}
	
	@NonNull
	public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
		// Inflates with no parent and attachToRoot false, so the caller must attach getRoot()
		// itself.
		return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
	}
	
	@NonNull
	@Deprecated
	public static MainActivityBinding inflateWithComponent(@NonNull LayoutInflater inflater, Object bindingComponent) {
		return (MainActivityBinding) ViewDataBinding.inflateInternal(inflater, com.zendavel.koimeeter.R.layout.activity_main, null, false, bindingComponent);
	}
	
}
