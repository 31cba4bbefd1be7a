package discovery

import android.content.Context
import android.content.SharedPreferences
import api.client.ApiClient
import api.client.ServerConfig
import app.data.AuthService
import app.model.Optional
import app.oscar.ServiceAdapter
import app.util.SharedPreferencesStore
import com.ralvaza.caltenix.R
import io.reactivex.Observable

/**
 * The current server service: the joined flyaway kit's while one is joined and the user is signed
 * in (as MainViewModel.sessionState decides), otherwise the organization's, or none while no
 * organization is set. A new service is made whenever the organization, the trust setting, the
 * tokens or the joined kit change.
 */
object ServiceStreamProvider {
    @JvmField
    val instance = this

    /**
     * One stream per preferences file, so every caller shares the same service and its state
     * (the device code of a sign-in, the token of a one-time-code step).
     */
    private var cached: Pair<SharedPreferences, Observable<Optional<AuthService>>>? = null

    @Synchronized
    fun getServiceStream(context: Context): Observable<Optional<AuthService>> {
        val appContext = context.applicationContext
        val sharedPreferences = ServiceProvider.getPreferences(appContext)
        // Compared by identity: another preferences object builds a new stream and replaces the
        // cache.
        cached?.let { if (it.first === sharedPreferences) return it.second }
        // replay(1) hands later subscribers the latest service at once; autoConnect connects on
        // the first subscriber and never disconnects.
        val stream = createServiceStream(appContext, SharedPreferencesStore(sharedPreferences)).replay(1).autoConnect()
        cached = Pair(sharedPreferences, stream)
        return stream
    }

    private fun createServiceStream(appContext: Context, preferences: SharedPreferencesStore): Observable<Optional<AuthService>> {
        // The five values are compared as a list, so a new service is made only when at least one
        // of them changes.
        return Observable.combineLatest(
            listOf(
                preferences.observeString("tc_domain", ""),
                preferences.observeBoolean("trust_unknown_hosts", false),
                preferences.observeString("tc_refresh_token", ""),
                preferences.observeString("flyaway_kit_refresh_token", ""),
                preferences.observeString("flyaway_kit_endpoint", "")
            )
        ) { values -> values.toList() }
            .distinctUntilChanged()
            .map { values ->
                createService(
                    appContext, values[0] as String, values[1] as Boolean, values[2] as String,
                    values[3] as String, values[4] as String
                )
            }
    }

    private fun createService(
        context: Context,
        domain: String,
        trustUnknownHosts: Boolean,
        refreshToken: String,
        kitRefreshToken: String,
        kitEndpoint: String
    ): Optional<AuthService> {
        val apiKey = context.getString(R.string.tc_api_key)
        // All three must be set; a joined kit then wins over the organization, and the kit config
        // always passes false for trusting unknown hosts.
        if (refreshToken.isNotEmpty() && kitRefreshToken.isNotEmpty() && kitEndpoint.isNotEmpty()) {
            val config = ServerConfig.createWithToken(kitEndpoint, apiKey, kitRefreshToken, false)
            return Optional(ServiceAdapter(ApiClient(config), true))
        }
        if (domain.isBlank()) {
            // No kit and no organization gives an empty Optional, meaning no service.
            return Optional(null)
        }
        val baseUrl = ServiceProvider.getBaseUrl(domain)
        // Signed out, the client id is needed for the device sign-in; signed in, the token.
        val config = if (refreshToken.isEmpty()) {
            // ServiceAdapter gets true only for the kit service above.
            ServerConfig.createWithClientId(baseUrl, apiKey, context.getString(R.string.tc_client_id), trustUnknownHosts)
        } else {
            ServerConfig.createWithToken(baseUrl, apiKey, refreshToken, trustUnknownHosts)
        }
        return Optional(ServiceAdapter(ApiClient(config), false))
    }
}
