/*
 * Fragment that lists discovered kits and lets the user join one. createViewModel reuses a view
 * model kept in the PreferenceStore under a fixed key. If none is stored, it builds one through
 * FenveRioFactory, starts its load and stores it, so the same instance and its data outlive view
 * recreation. The adapter gets a JoinKitReference. A row click goes through it into
 * handleJoinFenveRio, which asks the view model to join on the IO scheduler and tracks that
 * subscription.
 */
package app.fenverio;

import android.content.Context;
import android.view.View;

import app.list.BaseRecyclerFragment;
import app.maincontent.FilterableListViewModel;
import app.maincontent.SelectableListAdapter;
import app.model.Optional;
import app.model2.BeaconId;
import app.model2.Session;

import store.PreferenceStore;

import scheduling.IoScheduler;

import kotlin.Pair;

import io.reactivex.Observable;

import io.reactivex.rxkotlin.DisposableKt;

import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FenveRioListFragment extends BaseRecyclerFragment<Pair<Session, Observable<Optional<BeaconId>>>> {
    public static final Companion Companion = new Companion(null);
    /**
     * Cache keyed by integer id; clearViewCache empties it, and onDestroyView calls
     * clearViewCache.
     */
    public Map<Integer, View> viewCache2;

    public FenveRioListFragment() {
        viewCache2 = new LinkedHashMap();
    }

    /**
     * Static bridge so JoinKitReference can call the private handler with this fragment as its
     * receiver.
     */
    public static final void access$handleJoinFenveRio(FenveRioListFragment fragment, Pair kitToJoin) {
        fragment.handleJoinFenveRio(kitToJoin);
    }

    // Nothing to do once the kit has been joined.
    private static final void onKitJoined() {
    }

    private static final void logJoinError(Throwable th) {
        Logger.e(th, "Error joining flyaway kit");
    }

    /**
     * Joins the chosen kit through the beacon it was discovered with. Only runs when the current
     * view model is a FenveRioViewModel; otherwise the click is silently ignored.
     */
    private final void handleJoinFenveRio(Pair<Session, BeaconId> kitToJoin) {
        Session joinKit = kitToJoin.component1();
        BeaconId discoveryPackage = kitToJoin.component2();
        FenveRioViewModel fenveRioViewModel = null;
        FilterableListViewModel currentViewModel = getViewModel();
        if (currentViewModel instanceof FenveRioViewModel) {
            fenveRioViewModel = (FenveRioViewModel) currentViewModel;
        }
        FenveRioViewModel it = fenveRioViewModel;
        if (it != null) {
            // joinFenveRio sends nothing until this subscribe, and the work runs on the IO
            // scheduler. Errors are only logged, and success does nothing.
            Disposable disposable$iv = it.joinFenveRio(joinKit, discoveryPackage).subscribeOn(IoScheduler.io()).subscribe(
                    () -> FenveRioListFragment.onKitJoined(),
                    e -> FenveRioListFragment.logJoinError(e));
            Intrinsics.checkNotNullExpressionValue(disposable$iv, "it.joinFenveRio(kit, d…  }\n                    )");
            // Tracked together with the fragment's other subscriptions in the container returned
            // by getDisposables.
            DisposableKt.addTo(disposable$iv, getDisposables());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final FenveRioListFragment newInstance() {
            return new FenveRioListFragment();
        }

        public final FenveRioListFragment create() {
            // Same result as newInstance: a fresh fragment with no arguments.
            return newInstance();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public FilterableListViewModel<Pair<Session, Observable<Optional<BeaconId>>>> createViewModel() {
        Logger.d("Getting view model instance");
        PreferenceStore preferenceStore = PreferenceStore.instance;
        Object property = preferenceStore.get("FenveRioFragment");
        // A stored value of any other type counts as absent, and a newly built view model replaces
        // it under the same key.
        Object it$iv = property instanceof FenveRioViewModel ? (FenveRioViewModel) property : null;
        if (it$iv != null) {
            return (FilterableListViewModel) it$iv;
        }
        Logger.d("View model doesn't exist, creating one");
        Context context = getContext();
        if (context == null) {
            // Without a context, as when the fragment is not attached, no view model can be built,
            // so null is returned.
            return null;
        }
        app.fenverio.FenveRioViewModel viewModel = FenveRioFactory.INSTANCE.createViewModel(context);
        // load is started only here, for a newly built view model; a reused one keeps the state it
        // already has.
        viewModel.load();
        preferenceStore.put("FenveRioFragment", viewModel);
        return viewModel;
    }

    @Override
    public void clearViewCache() {
        this.viewCache2.clear();
    }

    @Override
    public SelectableListAdapter<Pair<Session, Observable<Optional<BeaconId>>>> createAdapter() {
        // Row clicks reach handleJoinFenveRio through the function reference.
        return new FenveRioAdapter(new JoinKitReference(this));
    }
}
