/*
 * Hosts a single content fragment chosen from the session state that the view model emits, and
 * also handles runtime permissions, background services, back presses and activity results.
 * onResume obtains the view model and subscribes to its state stream. Each emitted state may start
 * the foreground service and then replaces the hosted fragment unless it already matches. onPause
 * drops the subscription, so state updates arrive only while the activity is resumed. onCreate
 * requests any denied permissions and starts services, and onDestroy stops them.
 */
package com.ralvaza.caltenix.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ralvaza.caltenix.R
import h3.DeviceAuthorizationFragment
import discovery.DiscoveryManager
import discovery.ServiceProvider
import app.fenverio.FenveRioRepository
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.location.TeamBeaconLink as LocationService
import logging.Logger
import app.login.LoginFragment
import app.maincontent.ContentTabs
import app.maincontent.MainContentFragment
import app.model.AuthMethod
import app.model.BoolPredicate
import app.model.SessionState
import app.evlerix.QrCodeAuthorizationFragment
import quadania.QuadaniaFragment
import app.session.PermissionCheckKt.hasPermission
import store.PreferenceStore
import app.caltenix.CalteNixLink
import util.DeepLinkParser
import io.reactivex.rxkotlin.addTo
import viewmodel.MainViewModel
import viewmodel.MainViewModelProvider
import java.util.concurrent.CopyOnWriteArrayList

class MainActivity : AppCompatActivity() {

    /**
     * Every fragment swap targets this container, and currentViewType reads the hosted fragment
     * from it.
     */
    val hostContentId = R.id.hostContent

    /**
     * A disposed CompositeDisposable disposes anything added to it later, so bindViewModel
     * replaces it instead of reusing it.
     */
    private var disposables = CompositeDisposable()
    private var viewModel: MainViewModel? = null
    /**
     * Mutable because onCreate appends the permissions that depend on the API level before any
     * status is computed.
     */
    private val permissions: MutableList<String> = mutableListOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CAMERA
    )

    /**
     * Copy-on-write lists let listeners and handlers add or remove themselves while a dispatch is
     * iterating, without a ConcurrentModificationException.
     */
    private val stateListeners = CopyOnWriteArrayList<BoolPredicate>()
    private val resultHandlers = CopyOnWriteArrayList<(Int, Int, Intent?) -> Boolean>()

    private fun bindViewModel(viewModel: MainViewModel) {
        disposeSubscriptions()
        disposables = CompositeDisposable()

        // BackpressureStrategy.LATEST keeps only the newest state if the main thread falls behind,
        // and observing on the main thread keeps the fragment transactions on it.
        viewModel.viewState.toFlowable(BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onViewStateChanged(it)

            }.addTo(disposables)
    }

    private fun onViewStateChanged(viewState: SessionState) {
        // Every state except LOGIN starts the foreground service when it is not already running,
        // provided "boot_on_open" is true or unset.
        if (viewState != SessionState.LOGIN) {
            if (!CalteNixLink.isForegroundServiceRunning()) {
                val prefs = ServiceProvider.getPreferences(this)
                if (prefs.getBoolean("boot_on_open", true)) {
                    CalteNixLink.start(this)
                }
            }
        }

        setContentForState(viewState)
    }

    private fun disposeSubscriptions() {
        disposables.clear()
        disposables.dispose()
    }

    /**
     * Returns null when no fragment is hosted. Sign-in fragments map to LOGIN. A
     * MainContentFragment keeps only FLYAWAY_KIT from its own state and anything else becomes
     * CONTENT; for example, a reported null or LOGIN yields CONTENT.
     */
    private fun currentViewType(): SessionState? {
        val currentFragment = supportFragmentManager.findFragmentById(hostContentId) ?: return null
        val viewType: SessionState = when (currentFragment) {
            is MainContentFragment -> currentFragment.getViewState() ?: SessionState.CONTENT
            else -> SessionState.CONTENT
        }
        Logger.log("Current view type: $viewType")
        return when (currentFragment) {
            is LoginFragment -> SessionState.LOGIN
            is DeviceAuthorizationFragment -> SessionState.LOGIN
            is QrCodeAuthorizationFragment -> SessionState.LOGIN
            is QuadaniaFragment -> SessionState.QUADANIA
            else -> {
                when (viewType) {
                    SessionState.FLYAWAY_KIT -> SessionState.FLYAWAY_KIT
                    else -> SessionState.CONTENT
                }
            }
        }
    }

    /**
     * Pairs each requested permission with GRANTED or DENIED according to hasPermission, in the
     * order of the list.
     */
    private fun buildPermissionStatuses(): List<Pair<String, Int>> {
        return permissions.map { Pair(it, if (hasPermission(this, it)) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED) }
    }

    private fun createSignInFragment(): Fragment {
        val preferences = ServiceProvider.getPreferences(applicationContext)
        // An unset preference means EMAIL_PASSWORD, and a name that fromName cannot resolve falls
        // back to DEVICE_AUTHORIZATION.
        val loginMethod =
            preferences.getString("sign_in_method_state", "EMAIL_PASSWORD")!!
        val method = AuthMethod.fromName(loginMethod) ?: AuthMethod.DEVICE_AUTHORIZATION
        return when (method) {
            AuthMethod.EMAIL_PASSWORD -> LoginFragment.newInstance()
            AuthMethod.DEVICE_AUTHORIZATION -> DeviceAuthorizationFragment.newInstance()
            AuthMethod.QR_CODE -> QrCodeAuthorizationFragment.newInstance()
        }
    }

    /**
     * Only QR links change the view model, setting subdomain, event id and the QR_CODE sign-in
     * method. This runs on every resume, so the same intent is applied again each time.
     */
    private fun handleDeepLink() {
        val uri = intent.data.toString()
        if (DeepLinkParser.isQrLink(uri)) {
            val parsed = DeepLinkParser.parse(uri)
            viewModel?.setSubdomain(parsed.subdomain)
            viewModel?.setEventId(parsed.eventId)
            viewModel?.setSignInMethod(AuthMethod.QR_CODE)
        }
    }

    /**
     * Acts only when startTrackBear is true. It checks ACCESS_FINE_LOCATION below Q and
     * ACCESS_BACKGROUND_LOCATION from Q onward, and calls ServiceProvider.release only when that
     * permission appears in the list as granted.
     */
    private fun requestLocationPermission(
        permissionStatuses: List<Pair<String, Int>>,
        startTrackBear: Boolean
    ) {
        if (startTrackBear) {
            val isBelowAndroid10 = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            val permission: String = if (isBelowAndroid10) {
                Manifest.permission.ACCESS_FINE_LOCATION
            } else {
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            }

            val permissionStatus = permissionStatuses.firstOrNull { it.first == permission }
            if (permissionStatus != null && permissionStatus.second == PackageManager.PERMISSION_GRANTED) {
                ServiceProvider.release()
            }
        }
    }

    /**
     * Exits early when the hosted fragment already represents the requested state; for example, a
     * hosted LoginFragment with LOGIN requested changes nothing. Otherwise it clears
     * PreferenceStore and rebuilds the content.
     */
    private fun setContentForState(viewState: SessionState) {
        val currentView = currentViewType()
        if (currentView != null) {
            if (currentView == viewState) {
                return
            }
        }
        Logger.log("Fragment Manager Count ${supportFragmentManager.fragments.size}")
        Logger.log("Setting content to ${viewState.name}")
        Logger.log("Clearing view models")
        PreferenceStore.clear()
        supportFragmentManager.fragments.forEach {
            it.onDestroy()
        }

        val factory = when (viewState) {
            SessionState.LOGIN -> createSignInFragment()
            SessionState.QUADANIA -> QuadaniaFragment.create()
            SessionState.CONTENT -> ContentTabs.INSTANCE.getContentFeature(this)
            SessionState.FLYAWAY_KIT -> ContentTabs.INSTANCE.getFenveRioFeature(this)
        }

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so the new
        // fragment is not placed on top of earlier ones.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(hostContentId, factory)
        // commit is asynchronous, so the new fragment becomes visible to findFragmentById only
        // once the transaction runs.
        transaction.commit()
    }

    /**
     * Called from onCreate and paired with stopServices in onDestroy.
     */
    private fun startServices() {
        DiscoveryManager.getOrCreateService()
        FenveRioRepository.initialize(this)
    }

    private fun stopServices() {
        DiscoveryManager.destroy()
        FenveRioRepository.release()
    }

    /**
     * A handler returns true to consume a result, which stops it from being offered to later
     * handlers.
     */
    fun addActivityResultHandler(handler: (Int, Int, Intent?) -> Boolean) {
        resultHandlers.add(handler)
    }

    fun addStateListener(listener: BoolPredicate) {
        stateListeners.add(listener)
    }

    fun removeActivityResultHandler(handler: (Int, Int, Intent?) -> Boolean) {
        resultHandlers.remove(handler)
    }

    fun removeStateListener(listener: BoolPredicate) {
        stateListeners.remove(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Offer the result to each handler in turn until one consumes it.
        resultHandlers.takeWhile {
            // takeWhile stops at the first handler that returns true. With handlers [false, true,
            // x], x is never called.
            !it(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Every listener is asked, receiving whether an earlier one already handled the press.
        val hasBeenHandled = stateListeners.fold(initial = false) { prev, listener ->
            listener.test(prev)
        }

        if (!hasBeenHandled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // READ_PHONE_NUMBERS is added from O, ACCESS_FINE_LOCATION only below Q, and
        // POST_NOTIFICATIONS from TIRAMISU.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions.add(Manifest.permission.READ_PHONE_NUMBERS)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        val permissionStatuses = buildPermissionStatuses()
        val grantedPermissions = permissionStatuses.filter { it.second == PackageManager.PERMISSION_GRANTED }
        val deniedPermissions = permissionStatuses.filter { it.second == PackageManager.PERMISSION_DENIED }
        val permissionsNeeded: MutableList<String> = deniedPermissions.map { it.first }.toMutableList()

        requestLocationPermission(grantedPermissions, false)
        if (permissionsNeeded.isNotEmpty()) {
           val permissionsArray = permissionsNeeded.toTypedArray()
           // Request code 43 is one of the two codes that onRequestPermissionsResult passes on to
           // the location check.
           ActivityCompat.requestPermissions(this, permissionsArray, 43)
        }

        startServices()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposeSubscriptions()
        stopServices()
    }

    override fun onPause() {
        super.onPause()
        Logger.log("Disposing subscriptions")
        // Paired with the rebinding in onResume, so no state is applied to fragments while the
        // activity is paused.
        disposeSubscriptions()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val isOnRequestPermissionsCallback = requestCode == 43 || requestCode == 53
        if (isOnRequestPermissionsCallback) {
            // Grant results are matched to permission names by position.
            val permissionStatuses = permissions.mapIndexed { index, name ->
                Pair(name, grantResults[index])
            }
            requestLocationPermission(permissionStatuses, true)
        }
        // For code 53, the current background-location grant (rather than the returned array)
        // decides whether the location service is started with 0L or stopped.
        if (requestCode == 53) {
            val hasBackgroundLocation = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            if (hasBackgroundLocation) {
                Logger.log("Background location permission granted, start TB.")
                LocationService.start(this, 0L)
            } else {
                LocationService.stop(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.log("Getting and binding to view model")
        // A fresh view model reference is bound before handleDeepLink runs, so the deep-link
        // setters reach the model that is currently bound.
        viewModel = MainViewModelProvider.obtain(this)
        viewModel?.let { bindViewModel(it) }
        handleDeepLink()
    }
}
