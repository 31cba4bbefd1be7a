package viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.util.SharedPreferencesStore
import app.viewmodel.ViewModelFactoryBuilder
import discovery.ServiceProvider
import discovery.ServiceStreamProvider

/**
 * Gives the activity's MainViewModel, made on first use and kept until the activity finishes.
 */
object MainViewModelProvider {
    fun obtain(activity: FragmentActivity): MainViewModel {
        // The view model gets the application context, not the activity, because it outlives
        // activity recreation.
        val context = activity.applicationContext
        val builder = ViewModelFactoryBuilder()
        // The initializer runs only when the activity has no MainViewModel yet; later calls return
        // the stored one.
        builder.addInitializer(MainViewModel::class) {
            MainViewModel(
                SharedPreferencesStore(ServiceProvider.getPreferences(context)),
                ServiceStreamProvider.getServiceStream(context)
            )
        }
        return ViewModelProvider(activity, builder.build()).get(MainViewModel::class.java)
    }
}
