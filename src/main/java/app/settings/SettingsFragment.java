/*
 * Top-level settings screen that lists the entries from SettingsModule in a RecyclerView. A tap
 * passes through ItemTapHandler.invoke, handleTap, dispatchItemTap and openSettingsEntry. It ends
 * in the entry's onSelected call with MainActivity's support fragment manager and host content id.
 * When the fragment is hosted by any activity other than MainActivity, taps do nothing.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsFragment extends Fragment {
	public static final Companion Companion = new Companion(null);

	public Map<Integer, View> viewCache = new LinkedHashMap<>();

	private SettingsEntryAdapter settingsAdapter;
	private RecyclerView recyclerSettings;

	public static final class Companion {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
		public final SettingsFragment newInstance() {
			return new SettingsFragment();
		}
	}

	/**
	 * The name SettingsFragmentFactory and SettingsTabFragmentFactory use to make this fragment.
	 */
	public static final class Factory {
		private Factory() {
		}

		public static final SettingsFragment create() {
			return Companion.newInstance();
		}
	}

	/**
	 * Static bridge that ItemTapHandler calls with its stored receiver; it forwards to the private
	 * openSettingsEntry.
	 */
	public static final void dispatchItemTap(SettingsFragment fragment, SettingsEntry entry) {
		fragment.openSettingsEntry(entry);
	}

	private final void openSettingsEntry(SettingsEntry settingsEntry) {
		androidx.fragment.app.FragmentActivity activity = getActivity();
		// The cast is guarded, so any other host activity yields null and the tap is ignored.
		MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
		if (mainActivity != null) {
			SettingsEntry settingsEntry2 = settingsEntry;
			// getContext() may be null here and is passed to onSelected unchanged.
			Context contextV = getContext();
			FragmentManager fragmentManagerX = mainActivity.getSupportFragmentManager();
			Intrinsics.checkNotNullExpressionValue(fragmentManagerX, "mainActivity.supportFragmentManager");
			settingsEntry2.onSelected(contextV, fragmentManagerX, mainActivity.getHostContentId());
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

	@Override // androidx.fragment.app.Fragment
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		View inflate = inflater.inflate(R.layout.fragment_settings, container, false);
		View findViewById = inflate.findViewById(R.id.recyclerViewSettingsGroups);
		Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.recyclerViewSettingsGroups)");
		this.recyclerSettings = (RecyclerView) findViewById;
		// The handler keeps this fragment as its receiver, so taps are routed back to this
		// instance.
		SettingsEntryAdapter settingsAdapter = new SettingsEntryAdapter((Function1<? super SettingsEntry, Unit>) new ItemTapHandler(this));
		this.settingsAdapter = settingsAdapter;
		// Items are fixed at view creation; later changes to the entry list are not reflected
		// until the view is rebuilt.
		settingsAdapter.setItems(SettingsModule.instance.getEntries());
		RecyclerView recyclerView = this.recyclerSettings;
		SettingsEntryAdapter settingsEntryAdapter = null;
		// If recyclerSettings were unset this throws instead of continuing; it was assigned above,
		// so in practice it is never null here.
		if (recyclerView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("recyclerSettings");
			recyclerView = null;
		}
		SettingsEntryAdapter settingsEntryAdapter4 = this.settingsAdapter;
		if (settingsEntryAdapter4 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("settingsAdapter");
		} else {
			settingsEntryAdapter = settingsEntryAdapter4;
		}
		recyclerView.setAdapter(settingsEntryAdapter);
		return inflate;
	}
	/**
	 * Kotlin function-reference object that lets the adapter's Function1 click callback call back
	 * into the fragment.
	 */
	static final class ItemTapHandler extends FunctionReferenceImpl implements Function1 {
		ItemTapHandler(Object obj) {
			// The name and signature strings are metadata for the function reference; invoke below
			// does not use them to find the target.
			super(1, obj, SettingsFragment.class, "itemTapped", "itemTapped(Lcom/ralvaza/caltenix/settings/SettingsEntry;)V", 0);
		}

		@Override // app.callback.Function1
		public Object invoke(Object settingsEntry) {
			// Arguments that are not a SettingsEntry fail here with ClassCastException, and Unit
			// is returned to satisfy Function1.
			handleTap((SettingsEntry) settingsEntry);
			return Unit.INSTANCE;
		}

		public final void handleTap(SettingsEntry p0) {
			Intrinsics.checkNotNullParameter(p0, "p0");
			// receiver is the fragment given to the constructor.
			dispatchItemTap((SettingsFragment) this.receiver, p0);
		}
	}

}
