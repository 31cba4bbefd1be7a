// Own copy of androidx.lifecycle's ViewModelInitializer (its members are internal there): a view model class and its initializer.
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Pairs a view model class with the function that creates it.
 */
class InitializerSpec<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T
)
