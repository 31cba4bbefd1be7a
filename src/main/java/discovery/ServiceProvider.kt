package discovery

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.download.ContextUriLauncher
import app.download.DownloadController
import app.download.DownloadRepository
import app.download.LocationFactory
import app.download.SystemDownloadController
import app.location.LocationInfo
import app.location.LocationReporter
import app.location.LocationStreamProvider
import app.model.Optional
import app.oscar.CalteNixProxyService
import app.oscar.ContextStringProvider
import app.oscar.PreferencesProvider
import app.oscar.StringProvider
import app.providers.BatteryLevelProvider
import app.util.NetworkStateObservable
import app.util.NetworkType
import app.util.SharedPreferencesStore
import com.jakewharton.rxrelay2.BehaviorRelay
import com.ralvaza.caltenix.R
import io.reactivex.Observable

/**
 * The app-wide service locator: preferences, network and location streams, the download
 * controller and repository, and the TAK link and Team Beacon services.
 */
object ServiceProvider {
    @JvmField
    val instance = this

    private const val LOCATION_INTERVAL_MS = 1000

    /**
     * Kept for the calls that pass no context, such as the organization-to-URL step.
     */
    private var appContext: Context? = null

    /**
     * Each value makes new location providers; release() pushes one.
     */
    private val locationReleases = BehaviorRelay.createDefault(Unit)

    /**
     * Every caller gets the same private file, named shared_preferences.
     */
    fun getPreferences(context: Context): SharedPreferences {
        // Recorded on each call; getBaseUrl gives "" until this has run once.
        appContext = context.applicationContext
        return context.applicationContext.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)
    }

    /**
     * The organization's server URL, made from the server_url_format setting.
     */
    fun getBaseUrl(organization: String): String {
        // A blank organization gives "" without reading any settings.
        if (organization.isBlank()) {
            return ""
        }
        val context = appContext ?: return ""
        // A stored format overrides the resource default, and the organization is its only format
        // argument.
        val format = getPreferences(context).getString("server_url_format", null)
            ?: context.getString(R.string.server_url_format)
        return String.format(format, organization)
    }

    fun getNetworkAvailabilityStream(context: Context): Observable<Boolean> {
        // distinctUntilChanged drops repeats, so moving between two connected network types emits
        // nothing.
        return getNetworkTypeStream(context).map { it != NetworkType.NONE }.distinctUntilChanged()
    }

    fun getStateStream(context: Context): Observable<Boolean> {
        return getNetworkAvailabilityStream(context)
    }

    private fun getNetworkTypeStream(context: Context): Observable<NetworkType> {
        // A new observable on every call; callers share nothing.
        return NetworkStateObservable(context.applicationContext)
    }

    fun getDownloadRepository(context: Context): DownloadRepository {
        return LocationFactory.INSTANCE.createDownloadRepository(context.applicationContext)
    }

    fun getDownloadController(context: Context): DownloadController {
        val appContext = context.applicationContext
        val downloadManager = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The repository, download manager and launcher all use the application context.
        return SystemDownloadController(getDownloadRepository(appContext), downloadManager, ContextUriLauncher(appContext))
    }

    fun getLocationServiceStream(context: Context): Observable<Optional<LocationInfo>> {
        val appContext = context.applicationContext
        // map runs once per emitted value and subscriber, so each release gives every subscriber a
        // new provider.
        return locationReleases.map { Optional<LocationInfo>(LocationStreamProvider(appContext, LOCATION_INTERVAL_MS)) }
    }

    /**
     * Drops the location providers made so far, so that new ones start with the permissions
     * granted now.
     */
    fun release() {
        // The relay keeps its latest value, so a new subscriber gets a provider at once.
        locationReleases.accept(Unit)
    }

    fun createServiceConfig(context: Context): CalteNixProxyService {
        val appContext = context.applicationContext
        // Falls back to internal storage when external files are unavailable.
        val storage = appContext.getExternalFilesDir(null) ?: appContext.filesDir
        return CalteNixProxyService.getOrCreate(
            PreferencesProvider(SharedPreferencesStore(getPreferences(appContext))),
            StringProvider(appContext),
            ServiceStreamProvider.getServiceStream(appContext),
            getNetworkTypeStream(appContext),
            storage.path,
            getLocationServiceStream(appContext),
            emptyList(),
            emptyList()
        )
    }

    fun createDiscoveryClient(context: Context): LocationReporter {
        val appContext = context.applicationContext
        // createServiceConfig runs again here, so this reporter gets the same getOrCreate result
        // as other callers.
        return LocationReporter.factory.getOrCreate(
            ContextStringProvider(appContext),
            ServiceStreamProvider.getServiceStream(appContext),
            createServiceConfig(appContext).getServerStateObservable(),
            getLocationServiceStream(appContext),
            SharedPreferencesStore(getPreferences(appContext)),
            BatteryLevelProvider(appContext),
            getNetworkTypeStream(appContext),
            getPhoneNumber(appContext)
        )
    }

    /**
     * The device's phone number, or null when it is unknown or not permitted to be read.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getPhoneNumber(context: Context): String? {
        // From API 26 the number needs READ_PHONE_NUMBERS; earlier levels need READ_PHONE_STATE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Manifest.permission.READ_PHONE_NUMBERS
        } else {
            Manifest.permission.READ_PHONE_STATE
        }
        // Reading line1Number without the permission throws SecurityException, so the check comes
        // first.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // This can still be null or empty when the SIM gives no number.
        return telephony.line1Number
    }
}
