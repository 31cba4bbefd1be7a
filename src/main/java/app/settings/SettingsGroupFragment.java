/*
 * Base class for each settings page. onCreateView inflates a shared frame of toolbar plus scroll
 * container and sets the toolbar subtitle from getTitleRes. It makes the navigation button pop the
 * back stack, then adds the subclass view from onCreateContentView to the container. Last, it
 * calls resetSubscriptions so subclasses can register Rx subscriptions in a fresh
 * CompositeDisposable. onDestroy disposes that group.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.internal.Intrinsics;

public abstract class SettingsGroupFragment extends Fragment {
	private ViewGroup contentContainer;

	/**
	 * Replaced on each resetSubscriptions, because a disposed CompositeDisposable immediately
	 * disposes anything added to it later.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();

	public Map<Integer, View> viewCache = new LinkedHashMap<>();

	private Toolbar toolbar;

	/**
	 * The clicked view is not used; the back stack is popped only when the host is MainActivity.
	 */
	private final void onNavigateUp(View view) {
		androidx.fragment.app.FragmentActivity activity = getActivity();
		MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
		if (mainActivity != null) {
			mainActivity.getSupportFragmentManager().popBackStack();
		}
	}

	@Override // androidx.fragment.app.Fragment
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}

	public void clearViewCache() {
		this.viewCache.clear();
	}

	public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public void resetSubscriptions() {
		// Disposes the current group before replacing it, so subscriptions from an earlier view do
		// not keep running.
		disposeSubscriptions();
		this.disposables = new CompositeDisposable();
	}

	public void disposeSubscriptions() {
		this.disposables.dispose();
	}

	/**
	 * Subclasses must read this after super.resetSubscriptions, or they get the group that was
	 * just disposed.
	 */
	protected final CompositeDisposable getDisposables() {
		return this.disposables;
	}

	/**
	 * Returning null leaves the toolbar subtitle unset.
	 */
	public abstract Integer getTitleRes();

	@Override // androidx.fragment.app.Fragment
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		View mainView = inflater.inflate(R.layout.fragment_settings_group, container, false);
		View findViewById = mainView.findViewById(R.id.toolbarSettings);
		Intrinsics.checkNotNullExpressionValue(findViewById, "mainView.findViewById(R.id.toolbarSettings)");
		this.toolbar = (Toolbar) findViewById;
		View findViewById2 = mainView.findViewById(R.id.scrollViewContent);
		Intrinsics.checkNotNullExpressionValue(findViewById2, "mainView.findViewById(R.id.scrollViewContent)");
		this.contentContainer = (ViewGroup) findViewById2;
		Integer titleRes = getTitleRes();
		if (titleRes != null) {
			int i = titleRes.intValue();
			Toolbar toolbarSettings = this.toolbar;
			if (toolbarSettings == null) {
				Intrinsics.throwUninitializedPropertyAccessException("toolbarSettings");
				toolbarSettings = null;
			}
			toolbarSettings.setSubtitle(i);
		}
		Toolbar toolbar5 = this.toolbar;
		if (toolbar5 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("toolbarSettings");
			toolbar5 = null;
		}
		toolbar5.setNavigationOnClickListener((v) -> onNavigateUp((View) v));
		// Runs after the toolbar and container are bound. It receives the outer container as
		// parent, but its result is added to contentContainer; a null result adds nothing.
		View contentView = onCreateContentView(inflater, container, savedInstanceState);
		if (contentView != null) {
			ViewGroup viewGroup = this.contentContainer;
			if (viewGroup == null) {
				Intrinsics.throwUninitializedPropertyAccessException("scrollViewContent");
				viewGroup = null;
			}
			viewGroup.addView(contentView);
		}
		// Called last so that subclass views created in onCreateContentView exist when subclasses
		// subscribe to them.
		resetSubscriptions();
		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Subscriptions are disposed only here, not in onDestroyView; a rebuilt view's
		// onCreateView disposes the previous group through resetSubscriptions.
		disposeSubscriptions();
	}

}
