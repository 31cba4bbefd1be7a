/*
 * Shows the joined kit screen with a leave button whose first tap clears the stored kit session.
 * onCreateView inflates the layout, keeps the button and builds the preferences holder. Each
 * onResume then rebinds the button with a fresh single-tap subscription kept in a
 * CompositeDisposable.
 */
package app.fenverio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvaza.caltenix.R;

import java.util.LinkedHashMap;
import java.util.Map;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import logging.Logger;

import io.reactivex.rxkotlin.DisposableKt;

public final class FenveRioFragment extends Fragment {
    public static final Companion companion = new Companion();
    private FenveRioPreferences preferences;
    private View leaveButton;
    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<>();
    private CompositeDisposable disposables = new CompositeDisposable();

    private void bindLeaveButton() {
        // Disposes the previous binding first, so resuming several times keeps only one live leave
        // subscription, and a new first tap is counted after each resume.
        this.disposables.clear();
        this.disposables = new CompositeDisposable();
        // Clicks are watched on one scheduler and the clear runs on another; take(1L) means only the
        // first click clears the session.
        Disposable disposable = RxView.clicks(this.leaveButton)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.computation())
                .take(1L)
                .flatMapCompletable(it -> this.leaveFenveRio())
                .subscribe(() -> {
                    // Nothing to do once the session has been cleared.
                }, e -> Logger.error(e, "Error leaving flyaway kit"));

        DisposableKt.addTo(disposable, this.disposables);
    }

    /**
     * The returned Completable is subscribed on the computation thread chosen in bindLeaveButton.
     */
    private CompletableSource leaveFenveRio() {
        // Null when onCreateView ran without a context; then, or if clearSession returns null,
        // leaving completes without doing anything.
        FenveRioPreferences preferences = this.preferences;
        if (preferences != null) {
            Completable clearSession = preferences.clearSession();
            if (clearSession != null) {
                return clearSession;
            }
        }

        return Completable.complete();
    }

    private FenveRioPreferences createPreferences() {
        Context context = this.getContext();
        // Returns null when the fragment has no context yet.
        if (context == null) {
            return null;
        }
        return FenveRioFactory.instance.createKitRepository(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume always follows onCreateView, so leaveButton is set before it is bound here.
        this.bindLeaveButton();
    }

    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joined_flyaway_kit, container, false);
        View button = view.findViewById(R.id.btnLeave);
        this.leaveButton = button;
        this.preferences = this.createPreferences();
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public final FenveRioFragment newInstance() {
            return new FenveRioFragment();
        }

        /**
         * Static shortcut to companion.newInstance(), which builds a plain fragment with no
         * arguments.
         */
        public static FenveRioFragment create() {
            return companion.newInstance();
        }
    }
}
