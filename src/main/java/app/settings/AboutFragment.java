/*
 * Settings page that shows the app name followed by a fixed version string, with its toolbar
 * subtitle set to the About title through getTitleRes.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvaza.caltenix.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AboutFragment extends SettingsGroupFragment {
	public static final Companion Companion = new Companion(null);

	/**
	 * Set once in the constructor; SettingsGroupFragment.onCreateView reads it through getTitleRes
	 * to set the toolbar subtitle.
	 */
	private final Integer titleRes;

	public Map<Integer, View> viewCache4 = new LinkedHashMap<>();

	public static final class Companion {
		private Companion() {
		}
		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
		public final AboutFragment newInstance() {
			return new AboutFragment();
		}
	}

	public AboutFragment() {
		this.titleRes = Integer.valueOf(R.string.string_settings_group_title_about);
	}

	@Override // app.settings.SettingsGroupFragment, androidx.fragment.app.Fragment
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after the base teardown so this class's own cache is cleared as well.
		clearViewCache();
	}

	@Override // app.settings.SettingsGroupFragment
	public void clearViewCache() {
		this.viewCache4.clear();
	}

	@SuppressLint({"SetTextI18n"})
	@Override // app.settings.SettingsGroupFragment
	public View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		View inflate = inflater.inflate(R.layout.layout_about, viewGroup, false);
		TextView textView = (TextView) inflate.findViewById(R.id.txtVersionName);
		StringBuilder sb = new StringBuilder();
		Context contextV = getContext();
		// If the fragment has no context, the conditional yields a null String, which
		// StringBuilder appends as the text "null". The version suffix is a fixed literal.
		textView.setText(sb.append(contextV != null ? contextV.getString(R.string.app_name) : null).append(" 1.10.4.1").toString());
		return inflate;
	}

	@Override // app.settings.SettingsGroupFragment
	public Integer getTitleRes() {
		return this.titleRes;
	}
}
