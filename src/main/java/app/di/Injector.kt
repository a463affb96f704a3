package app.di

import android.app.Application

/** Fills the `@Inject` fields of the screens from the app's one Dagger component. */
object Injector {

    lateinit var component: AppComponent
        private set

    fun init(application: Application) {
        component = DaggerAppComponent.factory().create(application)
    }

    /**
     * Fills [target]'s `@Inject` fields through the component's `inject` member for its class; a
     * class without one has nothing to fill.
     */
    fun inject(target: Any) {
        AppComponent::class.java.methods
            .firstOrNull { it.name == "inject" && it.parameterTypes.singleOrNull() == target.javaClass }
            ?.invoke(component, target)
    }
}
