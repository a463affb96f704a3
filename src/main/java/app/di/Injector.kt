package app.di

import android.app.Application

/** Fills the `@Inject` fields of the screens from the app's one Dagger component. */
object Injector {

    lateinit var component: AppComponent
        private set

    fun init(application: Application) {
        component = DaggerAppComponent.factory().create(application)
    }
}
