/*
 * Settings page where a spinner picks among light, dark and a platform-default night mode.
 * onCreateContentView fills the spinner, fills themeValues and selects the stored mode.
 * resetSubscriptions, which the base onCreateView calls afterwards, then listens for selection
 * changes. Each change is saved under "display_theme" and applied through AppCompatDelegate. Both
 * spinnerTheme and themeValues must be set by onCreateContentView before resetSubscriptions or
 * onThemeSelected run, otherwise the uninitialized-property checks throw.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import com.ralvaza.caltenix.R;

import kotlin.collections.ArraysKt;

import java.util.LinkedHashMap;
import java.util.Map;

import app.session.ApiCompatKt;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.jakewharton.rxbinding2.widget.RxAdapterView;
import discovery.ServiceProvider;

public final class DisplayThemeFragment extends SettingsGroupFragment {
	public static final Companion Companion = new Companion(null);

	public Map<Integer, View> viewCache5 = new LinkedHashMap<>();

	private Spinner spinnerTheme;

	/**
	 * Spinner position i selects themeValues[i], so the order of the label array must match this
	 * array.
	 */
	private int[] themeValues;

	public static final class Companion {
		private Companion() {
		}
		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
		public final DisplayThemeFragment newInstance() {
			return new DisplayThemeFragment();
		}
	}

	private final int[] getThemeValues() {
		// Fixed order: index 0 is MODE_NIGHT_NO, 1 is MODE_NIGHT_YES, 2 is the value from
		// ApiCompatKt.getDefaultNightMode().
		return new int[]{AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES, ApiCompatKt.getDefaultNightMode()};
	}

	// Stores the chosen theme mode and applies it app-wide
	private static final void onThemeSelected(DisplayThemeFragment displayThemeFragment, Integer num) {
		int[] iArr = displayThemeFragment.themeValues;
		if (iArr == null) {
			Intrinsics.throwUninitializedPropertyAccessException("themeValueArray");
			iArr = null;
		}
		Intrinsics.checkNotNullExpressionValue(num, "selectedIndex");
		// The selected position is used directly as the index, so a spinner with more than three
		// entries would throw ArrayIndexOutOfBoundsException here.
		int i3 = iArr[num.intValue()];
		Context context = displayThemeFragment.getContext();
		if (context != null) {
			ServiceProvider.instance.getPreferences(context).edit().putInt("display_theme", i3).apply();
		}
		AppCompatDelegate.setDefaultNightMode(i3);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}

	@Override
	public void clearViewCache() {
		this.viewCache5.clear();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		Context context = getContext();
		if (context == null) {
			// The spinner adapter and the preferences both need a context, so a detached fragment
			// fails fast.
			throw new IllegalStateException("No Context?");
		}
		View inflate = inflater.inflate(R.layout.fragment_display_settings, viewGroup, false);

		int i = Build.VERSION.SDK_INT;
		// API 28 (Pie) and later get one label array and older releases another; both are used
		// against the same three-value themeValues.
		int i3 = i >= Build.VERSION_CODES.P ? R.array.array_theme_pie_and_after : R.array.array_theme_before_pie;
		Spinner spinner = inflate.findViewById(R.id.spinnerTheme);
		Intrinsics.checkNotNullExpressionValue(spinner, "view.findViewById(R.id.spinnerTheme)");
		this.spinnerTheme = spinner;
		int[] iArr = null;
		if (spinner == null) {
			Intrinsics.throwUninitializedPropertyAccessException("spinnerTheme");
			spinner = null;
		}
		spinner.setAdapter(ArrayAdapter.createFromResource(context, i3, android.R.layout.simple_spinner_item));
		this.themeValues = getThemeValues();

		// With no saved value the default is getDefaultNightMode(), which is also themeValues[2],
		// so a first launch selects position 2.
		int currentTheme = ServiceProvider.instance.getPreferences(context).getInt("display_theme", ApiCompatKt.getDefaultNightMode());
		Spinner spinner2 = this.spinnerTheme;
		if (spinner2 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("spinnerTheme");
			spinner2 = null;
		}
		int[] iArr2 = this.themeValues;
		if (iArr2 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("themeValueArray");
		} else {
			iArr = iArr2;
		}
		// indexOf returns -1 when the stored value is not one of the three modes.
		spinner2.setSelection(ArraysKt.indexOf(iArr, currentTheme));
		return inflate;
	}

	@Override // app.settings.SettingsGroupFragment
	public void resetSubscriptions() {
		// The super call disposes the old group and creates a new CompositeDisposable, so
		// getDisposables on the next line must come after it to get the live group.
		super.resetSubscriptions();
		Spinner spinnerTheme = this.spinnerTheme;
		if (spinnerTheme == null) {
			Intrinsics.throwUninitializedPropertyAccessException("spinnerTheme");
			spinnerTheme = null;
		}
		CompositeDisposable disposables = getDisposables();
		// skipInitialValue drops the emission of the current selection set in onCreateContentView,
		// so opening the page does not re-save or re-apply the mode.
		Disposable selectionSubscription = RxAdapterView.itemSelections(spinnerTheme)
				.skipInitialValue()
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((selectedIndex) -> onThemeSelected(this, selectedIndex));

		Intrinsics.checkNotNullExpressionValue(selectionSubscription, "itemSelections(spinnerTh\u2026wValue)\n                }");

		// Added to the group's disposables so disposeSubscriptions in onDestroy stops it.
		DisposableKt.addTo(selectionSubscription, disposables);
	}

	@Override
	public Integer getTitleRes() {
		// Unlike AboutFragment, the title resource is returned directly instead of being stored in
		// a field.
		return R.string.string_settings_group_title_display;
	}

}
