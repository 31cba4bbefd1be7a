/*
 * Records each view model class with its initializer in call order, and build hands all of them to
 * ViewModelFactory as one vararg.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Collects view model initializers and builds a factory from them.
 */
class ViewModelFactoryBuilder {
    private val initializers = mutableListOf<InitializerSpec<*>>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        initializers.add(InitializerSpec(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        // The list is copied to an array here, so initializers added after build don't reach the
        // returned factory.
        val specs = initializers.toTypedArray()
        return ViewModelFactory(*specs)
    }
}
