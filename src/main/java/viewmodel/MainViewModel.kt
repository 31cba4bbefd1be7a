package viewmodel

import androidx.lifecycle.ViewModel
import app.data.AuthService
import app.data.PreferenceProvider
import app.model.AuthMethod
import app.model.Optional
import app.model.SessionState
import app.session.UserInfoRepository
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import quadania.QuadaniaStatus

/**
 * Picks the app's top-level screen from the stored session, takes the QR deep-link values, and
 * keeps the stored tokens current while it lives.
 */
class MainViewModel(
    private val preferences: PreferenceProvider,
    serviceStream: Observable<Optional<AuthService>>
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * The screen for the stored session; a new value only when the screen changes.
     */
    val viewState: Observable<SessionState> = Observables.combineLatest(
        preferences.observeString("tc_refresh_token", ""),
        preferences.observeString("tc_device_quadania_status", ""),
        preferences.observeString("flyaway_kit_refresh_token", ""),
        preferences.observeString("flyaway_kit_endpoint", "")
    ) { refreshToken, quadaniaStatus, kitRefreshToken, kitEndpoint ->
        sessionState(refreshToken, quadaniaStatus, kitRefreshToken, kitEndpoint)
    }.distinctUntilChanged()

    /**
     * Both services are held in disposables and stop when onCleared disposes them.
     */
    init {
        // Each rotated token is stored, and once a day a new one is fetched.
        UserInfoRepository.instance.createTokenSyncService(serviceStream, preferences).addTo(disposables)
        UserInfoRepository.instance.createTokenRefreshService(serviceStream, preferences).addTo(disposables)
    }

    fun setSubdomain(subdomain: String) {
        // Stored under "tc_domain"; any reader of the organization must use the same key.
        preferences.putString("tc_domain", subdomain)
    }

    fun setEventId(eventId: String) {
        preferences.putString("tc_event_id", eventId)
    }

    fun setSignInMethod(method: AuthMethod) {
        // Stores the enum constant's name, so renaming a constant changes what is stored and read
        // back.
        preferences.putString("sign_in_method_state", method.name)
    }

    override fun onCleared() {
        // Disposed before super.onCleared; anything added to disposables afterwards is disposed at
        // once.
        disposables.dispose()
        super.onCleared()
    }

    companion object {
        /**
         * Without a refresh token the user signs in; a token held under one of the four quadania
         * statuses waits on the quadania screen; otherwise a joined flyaway kit (its token and
         * endpoint, the same keys that make the kit the current service) shows the kit screen,
         * and everything else the content screen.
         */
        @JvmStatic
        fun sessionState(
            refreshToken: String,
            quadaniaStatus: String,
            kitRefreshToken: String,
            kitEndpoint: String
        ): SessionState = when {
            // Order matters: an empty refresh token gives LOGIN whatever the other three values
            // hold.
            refreshToken.isEmpty() -> SessionState.LOGIN
            QuadaniaStatus.companion.isQuadaniaStatus(quadaniaStatus) -> SessionState.QUADANIA
            // Both kit values are needed: token "k" with an empty endpoint falls through to
            // CONTENT.
            kitRefreshToken.isNotEmpty() && kitEndpoint.isNotEmpty() -> SessionState.FLYAWAY_KIT
            else -> SessionState.CONTENT
        }
    }
}
