package app.oscar

import app.data.AuthService
import app.data.PreferenceProvider
import app.model.Optional
import app.session.UserInfoRepository
import io.reactivex.Observable

/**
 * The settings the TAK link reads, under their keys and defaults.
 */
class PreferencesProvider(private val preferences: PreferenceProvider) {

    /**
     * The group the link connects to: the joined kit's group while a kit is joined, otherwise the
     * selected group.
     */
    fun selectedGroupStream(serviceStream: Observable<Optional<AuthService>>): Observable<String> {
        return UserInfoRepository.instance.selectedGroupStream(serviceStream, preferences)
    }

    fun get(): PreferenceProvider {
        return preferences
    }

    /**
     * Defaults to true, so enhanced location is on unless it has been switched off.
     */
    fun enhancedLocationEnabledStream(): Observable<Boolean> {
        return preferences.observeBoolean("b_enhanced_location_enabled", true)
    }

    /**
     * Milliseconds between two enhanced-location packets; one second, the rate the location
     * providers are asked for.
     */
    fun observeBroadcastInterval(): Observable<Int> {
        return preferences.observeInt("b_enhanced_location_interval", 1000)
    }

    /**
     * The UDP port the enhanced-location packets go to on the device: 4349, where ATAK listens for
     * an external GPS.
     */
    val port: Observable<Int>
        get() = preferences.observeInt("b_enhanced_location_port", 4349)

    /**
     * Reads once. getServerPortStream uses the same key and default, so change both together.
     */
    fun serverPort(): Int {
        return preferences.getInt("server_port", 4444)
    }

    fun getServerPortStream(): Observable<Int> {
        return preferences.observeInt("server_port", 4444)
    }

    fun refreshTokenStream(): Observable<String> {
        return preferences.observeString("tc_refresh_token", "")
    }
}

/**
 * The name CalteNixProxyService writes the TAK caches with.
 */
internal fun PreferenceProvider.put(key: String, value: String?) {
    // Passes null through unchanged to putString. The extension only gives the proxy service the
    // shorter name put.
    putString(key, value)
}
