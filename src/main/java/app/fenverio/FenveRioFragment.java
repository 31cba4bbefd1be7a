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

import logging.Logger;

import rx.DisposableExtensions;

public final class FenveRioFragment extends Fragment {
    public static final Companion companion = new Companion();
    private FenveRioPreferences preferences;
    private View leaveButton;
    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<>();
    private l4.a_2 disposables = new l4.a_2();

    /**
     * Old subscriptions are disposed first so repeated calls never leave two listeners on the
     * button.
     */
    private void bindLeaveButton() {
        this.disposables.g();
        this.disposables = new l4.a_2();
        // Clicks are watched on one scheduler and the clear runs on another; D0(1L) means only the
        // first click clears the session.
        l4.b_2 disposable = t2.a_2.a(this.leaveButton)
                .A0(k4.a_2.a())
                .g0(e5.a_2.a())
                .D0(1L)
                .Q(it -> this.leaveFenveRio())
                .m(() -> {
                    // Nothing to do once the session has been cleared.
                }, e -> Logger.error(e, "Error leaving flyaway kit"));

        DisposableExtensions.addTo(disposable, this.disposables);
    }

    /**
     * Falls back to an already-finished completable when preferences were never created or
     * clearSession returns null.
     */
    private h4.e_2 leaveFenveRio() {
        FenveRioPreferences preferences = this.preferences;
        if (preferences != null) {
            h4.a_2 clearSession = preferences.clearSession();
            if (clearSession != null) {
                return clearSession;
            }
        }

        return h4.a_2.e();
    }

    private FenveRioPreferences createPreferences() {
        // Without a context there are no preferences, and leaving then does nothing.
        Context context = this.v();
        if (context == null) {
            return null;
        }
        return FenveRioFactory.instance.createKitRepository(context);
    }

    @Override
    public void B0() {
        super.B0();
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void P0() {
        super.P0();
        // Rebinds on each call, so the button is live again after the fragment returns.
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
        // Created here, so leaving before the view exists does nothing.
        this.preferences = this.createPreferences();
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public final FenveRioFragment newInstance() {
            return new FenveRioFragment();
        }
    }
}
