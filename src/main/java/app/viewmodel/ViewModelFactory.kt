// Own copy of androidx.lifecycle's internal InitializerViewModelFactory: creates view models from InitializerSpecs.
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Creates a view model with the initializer registered for its class.
 */
class ViewModelFactory(private vararg val initializers: InitializerSpec<*>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // When a class is registered more than once, the last initializer wins.
        @Suppress("UNCHECKED_CAST")
        initializers.forEach {
            if (it.clazz == modelClass) {
                // Every matching initializer runs, not only the last. as? gives null when the
                // result is not a T.
                viewModel = it.initializer.invoke(extras) as? T
            }
        }
        // This throws when no spec matches, or when the last matching initializer's result was not
        // a T.
        return viewModel ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }
}
